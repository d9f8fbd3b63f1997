<%@ page contentType="text/html; charset=UTF-8" import="es.selbezo.eett.index.StatisticsIndexBuilder" %>
<html>
<head><title>Estadísticas</title></head>
<body>
<%= StatisticsIndexBuilder.build(request.getParameter("lang"), application, true) %>
</body>
</html>
