<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<base href="${pageContext.request.contextPath}/">
<title>Followed tasks</title>
</head>
<body>
<h1>Followed tasks</h1>
<dl>
<dt>todoTotal</dt><dd><c:out value="${todoTotal}"/></dd>
</dl>
<c:if test="${todoTotal > 0}">
<ol>
<c:forEach items="${todoRows}" var="row">
<li><dl><c:forEach items="${row}" var="f"><dt><c:out value="${f.key}"/></dt><dd><c:out value="${f.value}"/></dd></c:forEach></dl></li>
</c:forEach>
</ol>
</c:if>
</body>
</html>
