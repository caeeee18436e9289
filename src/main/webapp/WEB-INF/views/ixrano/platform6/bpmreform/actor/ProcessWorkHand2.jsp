<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<base href="${pageContext.request.contextPath}/">
<title>Delegated users</title>
<%@ include file="actorPage.jspf" %>
</head>
<body>
<h1>Delegated users</h1>
<dl>
<dt>workhandJson</dt><dd><c:out value="${workhandJson}"/></dd>
</dl>
</body>
</html>
