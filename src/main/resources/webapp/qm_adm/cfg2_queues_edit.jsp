<%-- Queue editor (verb qm_cfg2_queues_edit, editor ptQueues). --%>
<%@ include file="/WEB-INF/jspf/top.jspf" %>
<%
  decoder.load("queueDirection", "queueDirection.txt", 0, 1);
  String prefix = "qm_cfg2_queues", table = "TABCODE_POSSIBILI", pk = "id_coda", name = "nome_coda";
  String title = decoder.k("edit_record_queues_title");
  String[][] fields = {
    {"nome_coda", "Queue alias", "t"}, {"composizione_coda", "Queue(s), separated by |", "a"},
    {"q_direction", "Direction", "queueDirection"}, {"visibility_key", "Visibility key", "t"},
    {"wrapuptime", "Wrap-up time (s)", "t"}, {"announcement_duration", "Announcement duration (s)", "t"},
    {"req_sla", "Required SLA (s)", "t"}, {"q_frontpage", "Show on home page", "y"}, {"chat_group", "Chat group", "t"},
    {"queue_url", "Queue URL", "t"}, {"external_reference", "External reference", "t"},
    {"wb_campaigns", "Welcome-back campaigns", "t"}, {"wb_recallmaxdays", "Welcome-back max days", "t"},
    {"sl_calls_y", "Calls in queue - yellow", "t"}, {"sl_calls_r", "Calls in queue - red", "t"},
    {"sl_ag_calls_y", "Agents on call - yellow", "t"}, {"sl_ag_calls_r", "Agents on call - red", "t"},
    {"sl_ag_wait_y", "Agents waiting - yellow", "t"}, {"sl_ag_wait_r", "Agents waiting - red", "t"},
    {"sl_ag_pause_y", "Agents paused - yellow", "t"}, {"sl_ag_pause_r", "Agents paused - red", "t"},
    {"sl_waittime_y", "Wait time - yellow", "t"}, {"sl_waittime_r", "Wait time - red", "t"},
    {"sl_talktime_y", "Talk time - yellow", "t"}, {"sl_talktime_r", "Talk time - red", "t"},
    {"agaw_enabled", "Agent awareness enabled", "y"}, {"agaw_lookback_min", "Agent awareness look-back (min)", "t"},
    {"amo_enabled", "AMO enabled", "y"}, {"amo_recall_max_attempts", "AMO max attempts", "t"},
    {"amo_recall_sec", "AMO recall after (s)", "t"}, {"amo_recall_stepping", "AMO stepping (fix, lin, exp)", "t"},
    {"amo_recall_valid_outcomes", "AMO valid outcomes", "t"}, {"amo_recall_attributes", "AMO recall attributes", "t"},
    {"delete_protection", "Delete protection", "y"}, {"update_protection", "Update protection", "y"}};
  String q = contesto.getS("TABCODE_POSSIBILI_id_coda");
  boolean saved = contesto.getI("TABCODE_POSSIBILI_id_coda") > 0;
  String extraButtons = html.button(decoder.k("edit_cq_agents"), saved, "", "qm_cfg2_queues_agents", q, "Q-button-secondary")
      + html.button("Report access", saved, "", "qm_cfg2_queues_ssar_agents", q, "Q-button-secondary")
      + html.button("Alarms", saved, "", "qm_cfg2_queues_agaw", q, "Q-button-secondary");
%>
<div>Members: <%= Str.safeHtml(contesto.getS("TABCODE_POSSIBILI_agenti_membri")) %> &nbsp; Spill-over: <%= Str.safeHtml(contesto.getS("TABCODE_POSSIBILI_agenti_spilloff_1")) %> <%= Str.safeHtml(contesto.getS("TABCODE_POSSIBILI_agenti_spilloff_2")) %></div>
<%@ include file="/WEB-INF/jspf/ptedit.jspf" %>
<%@ include file="/WEB-INF/jspf/bottom.jspf" %>
