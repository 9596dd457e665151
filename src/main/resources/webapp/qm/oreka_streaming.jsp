<%-- Oreka recording player (verb qm_orekaplayer, OrekaApplets): OREKA_player "audio" or "video" with the OREKA_audio / OREKA_video
     URLs; the video goes to the OREKA_jarname player applet from OREKA_webbase, sized OREKA_screensize, with the call's OREKA_tags. --%>
<%@ page contentType="text/html;charset=UTF-8" import="it.garlevan.tpf.Str, it.garlevan.tpf.common.containers.LContext" %><%
  LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
  String audio = Str.safeHtml(ctx.getS("OREKA_audio")), video = Str.safeHtml(ctx.getS("OREKA_video"));
  String[] size = (ctx.getS("OREKA_screensize") + "x").split("x");
%><!DOCTYPE HTML>
<html><head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>Recording <%= Str.safeHtml(ctx.getS("OREKA_uniqueId")) %></title></head>
<body>
<% if (ctx.getS("OREKA_player").equals("video")) { %>
<applet archive="<%= Str.safeHtml(ctx.getS("OREKA_webbase") + "/" + ctx.getS("OREKA_jarname")) %>" code="<%= Str.safeHtml(ctx.getS("OREKA_jarclass")) %>"
  width="<%= Str.safeHtml(size[0]) %>" height="<%= Str.safeHtml(size[1]) %>">
  <param name="video" value="<%= video %>"><param name="audio" value="<%= audio %>"><param name="tags" value="<%= Str.safeHtml(ctx.getS("OREKA_tags")) %>">
  <a href="<%= video %>">Video</a></applet>
<% } %>
<audio controls autoplay src="<%= audio %>"><a href="<%= audio %>">Audio</a></audio>
</body></html>
