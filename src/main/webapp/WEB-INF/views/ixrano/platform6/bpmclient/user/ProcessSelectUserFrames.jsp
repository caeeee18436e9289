<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<base href="${pageContext.request.contextPath}/">
<title>Select users</title>
</head>
<body>
<h1>Select users</h1>
<dl>
<dt>processInstanceId</dt><dd><c:out value="${processInstanceId}"/></dd>
<dt>executionId</dt><dd><c:out value="${executionId}"/></dd>
<dt>taskId</dt><dd><c:out value="${taskId}"/></dd>
<dt>outcome</dt><dd><c:out value="${outcome}"/></dd>
<dt>type</dt><dd><c:out value="${type}"/></dd>
<dt>targetActivityName</dt><dd><c:out value="${targetActivityName}"/></dd>
<dt>doSubmitUrl</dt><dd><c:out value="${doSubmitUrl}"/></dd>
<dt>doSubmitCallEvent</dt><dd><c:out value="${doSubmitCallEvent}"/></dd>
<dt>orgId</dt><dd><c:out value="${orgId}"/></dd>
<dt>processKey</dt><dd><c:out value="${processKey}"/></dd>
<dt>secretLevel</dt><dd><c:out value="${secretLevel}"/></dd>
<dt>filterUser</dt><dd><c:out value="${filterUser}"/></dd>
<dt>mySelectUser</dt><dd><c:out value="${mySelectUser}"/></dd>
<dt>taskUserSelect</dt><dd><c:out value="${taskUserSelect}"/></dd>
</dl>
</body>
</html>
