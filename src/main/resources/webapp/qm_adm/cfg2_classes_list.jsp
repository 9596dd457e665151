<%-- Security class list (verb qm_cfg2_classes_list, editor ptClasses). --%>
<%@ page import="it.garlevan.app.queuemetrics.configurazione.cfg2.ptClasses, it.garlevan.app.queuemetrics.smartTableDecorators.cfg2.PtButtonModificaDecor" %>
<%@ include file="/WEB-INF/jspf/top.jspf" %>
<%
  String prefix = "qm_cfg2_classes", table = "TABCLASSES", title = decoder.k("edit_classes_title");
  String[][] sortings = ptClasses.SORTINGS;
  Object[][] cols = {{decoder.k("edit_classes_name"), 1, "150px", "nome"}, {decoder.k("edit_classes_description"), 2, "200px", "des"},
    {decoder.k("edit_classes_keys"), 3, "300px", "chiavi"}, {decoder.k("edit_classes_users"), 4, "50px", ""}};
  PtButtonModificaDecor rowButtons = new PtButtonModificaDecor(html, prefix);
%>
<%@ include file="/WEB-INF/jspf/ptlist.jspf" %>
<%@ include file="/WEB-INF/jspf/bottom.jspf" %>
