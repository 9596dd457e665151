<%-- The system status as JSON (xmlrpc/SystemUp): JVM memory; with JMXTOKEN equal to the system property
     qm.jmx.token, the JMX values too, or with mode=thread the application's threads. --%>
<%@ page contentType="application/json;charset=UTF-8" trimDirectiveWhitespaces="true" %><%= it.garlevan.app.queuemetrics.xmlrpc.SystemUp.getResponse(request) %>
