<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<base href="${pageContext.request.contextPath}/">
<title>Expression</title>
</head>
<body>
<h1>Expression</h1>
<dl>
<dt>value</dt><dd><c:out value="${value}"/></dd>
<dt>processId</dt><dd><c:out value="${processId}"/></dd>
</dl>
</body>
</html>
