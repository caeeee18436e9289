<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<base href="${pageContext.request.contextPath}/">
<title>My tasks</title>
</head>
<body>
<h1>My tasks</h1>
<dl>
<dt>tabType</dt><dd><c:out value="${tabType}"/></dd>
<dt>pageSize</dt><dd><c:out value="${pageSize}"/></dd>
<dt>hideQuickDo</dt><dd><c:out value="${hideQuickDo}"/></dd>
</dl>
<h2>Todo</h2>
<dl>
<dt>todoTotal</dt><dd><c:out value="${todoTotal}"/></dd>
<dt>todoPageNo</dt><dd><c:out value="${todoPageNo}"/></dd>
<dt>todoMaxPage</dt><dd><c:out value="${todoMaxPage}"/></dd>
</dl>
<c:if test="${todoTotal > 0}">
<ol>
<c:forEach items="${todoRows}" var="row">
<li><dl><c:forEach items="${row}" var="f"><dt><c:out value="${f.key}"/></dt><dd><c:out value="${f.value}"/></dd></c:forEach></dl></li>
</c:forEach>
</ol>
</c:if>
<h2>Read</h2>
<dl>
<dt>readTotal</dt><dd><c:out value="${readTotal}"/></dd>
<dt>readPageNo</dt><dd><c:out value="${readPageNo}"/></dd>
<dt>readMaxPage</dt><dd><c:out value="${readMaxPage}"/></dd>
</dl>
<c:if test="${readTotal > 0}">
<ol>
<c:forEach items="${readRows}" var="row">
<li><dl><c:forEach items="${row}" var="f"><dt><c:out value="${f.key}"/></dt><dd><c:out value="${f.value}"/></dd></c:forEach></dl></li>
</c:forEach>
</ol>
</c:if>
</body>
</html>
