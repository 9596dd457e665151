<%-- Shown by the diagnostic pages when default.viewTechInfo is false. --%>
<%@ page contentType="text/html;charset=UTF-8" %><html><head><title>Diagnostics disabled</title></head>
<body class="qm-plain"><h1>Diagnostics disabled</h1>
<p>The diagnostic pages are turned off (property default.viewTechInfo). <a href="../qm_start.do">Home</a></p></body></html>
