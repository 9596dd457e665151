<%-- RSS 2.0 feed built from RSS_feedInfo (title, link, description, language, dates, ttl) and
     RSS_articles (title, link, description, guid, date) - verbs qm_rss_tasks, qm_rss_broadcasts. --%>
<%@ page contentType="application/rss+xml;charset=UTF-8" trimDirectiveWhitespaces="true"
    import="it.garlevan.tpf.common.containers.*, it.garlevan.tpf.Esc, java.text.SimpleDateFormat, java.util.*" %><%
  LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
  LTable info = ctx.getLt("RSS_feedInfo"), items = ctx.getLt("RSS_articles");
  SimpleDateFormat rfc = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
%><?xml version="1.0" encoding="UTF-8"?>
<rss version="2.0"><channel>
<title><%= Esc.bonificaXmlEntities(info.getS(0, 0)) %></title><link><%= Esc.bonificaXmlEntities(info.getS(0, 1)) %></link>
<description><%= Esc.bonificaXmlEntities(info.getS(0, 2)) %></description><language><%= info.getS(0, 3) %></language>
<lastBuildDate><%= rfc.format(new Date(info.getI(0, 5) * 1000L)) %></lastBuildDate><ttl><%= info.getI(0, 6) %></ttl>
<% for (int i = 0; i < items.numRows(); i++) { %><item><title><%= Esc.bonificaXmlEntities(items.getS(i, 0)) %></title>
<link><%= Esc.bonificaXmlEntities(items.getS(i, 1)) %></link><description><%= Esc.bonificaXmlEntities(items.getS(i, 2)) %></description>
<guid isPermaLink="false"><%= Esc.bonificaXmlEntities(items.getS(i, 3)) %></guid><pubDate><%= rfc.format(new Date(items.getI(i, 4) * 1000L)) %></pubDate></item>
<% } %></channel></rss>
