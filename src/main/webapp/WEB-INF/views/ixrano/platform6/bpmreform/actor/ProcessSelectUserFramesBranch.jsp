<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<base href="${pageContext.request.contextPath}/">
<title>Select users by branch</title>
</head>
<body>
<h1>Select users by branch</h1>
${selectCompentContext}
<dl>
<dt>processInstanceId</dt><dd><c:out value="${processInstanceId}"/></dd>
<dt>executionId</dt><dd><c:out value="${executionId}"/></dd>
<dt>taskId</dt><dd><c:out value="${taskId}"/></dd>
<dt>outcome</dt><dd><c:out value="${outcome}"/></dd>
<dt>type</dt><dd><c:out value="${type}"/></dd>
<dt>targetActivityName</dt><dd><c:out value="${targetActivityName}"/></dd>
<dt>doSubmitUrl</dt><dd><c:out value="${doSubmitUrl}"/></dd>
<dt>doSubmitCallEvent</dt><dd><c:out value="${doSubmitCallEvent}"/></dd>
<dt>processKey</dt><dd><c:out value="${processKey}"/></dd>
<dt>secretLevel</dt><dd><c:out value="${secretLevel}"/></dd>
<dt>formId</dt><dd><c:out value="${formId}"/></dd>
<dt>filterUser</dt><dd><c:out value="${filterUser}"/></dd>
<dt>userId</dt><dd><c:out value="${userId}"/></dd>
<dt>mySelectUser</dt><dd><c:out value="${mySelectUser}"/></dd>
<dt>currentActivityAttr_single</dt><dd><c:out value="${currentActivityAttr_single}"/></dd>
<dt>currentActivityAttr_dealType</dt><dd><c:out value="${currentActivityAttr_dealType}"/></dd>
</dl>
</body>
</html>
