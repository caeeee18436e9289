<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<base href="${pageContext.request.contextPath}/">
<title>Todo list</title>
</head>
<body>
<h1>Todo list</h1>
<dl>
<dt>total</dt><dd><c:out value="${total}"/></dd>
<dt>pageNo</dt><dd><c:out value="${pageNo}"/></dd>
<dt>maxPage</dt><dd><c:out value="${maxPage}"/></dd>
</dl>
<c:if test="${total > 0}">
<ol>
<c:forEach items="${rows}" var="row">
<li><dl><c:forEach items="${row}" var="f"><dt><c:out value="${f.key}"/></dt><dd><c:out value="${f.value}"/></dd></c:forEach></dl></li>
</c:forEach>
</ol>
</c:if>
</body>
</html>
