<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<base href="${pageContext.request.contextPath}/">
<title>Work hand</title>
</head>
<body>
<h1>Work hand</h1>
<dl>
<dt>result</dt><dd><c:out value="${result}"/></dd>
</dl>
<h2>workHand</h2>
<dl>
<dt>id</dt><dd><c:out value="${workHand.id}"/></dd>
<dt>workOwnerId</dt><dd><c:out value="${workHand.workOwnerId}"/></dd>
<dt>receptUserId</dt><dd><c:out value="${workHand.receptUserId}"/></dd>
<dt>handEffectiveDate</dt><dd><c:out value="${workHand.handEffectiveDate}"/></dd>
<dt>handExpiryDate</dt><dd><c:out value="${workHand.handExpiryDate}"/></dd>
<dt>validFlag</dt><dd><c:out value="${workHand.validFlag}"/></dd>
</dl>
<h2>modelList</h2>
<table border="1">
<tr><th>id</th><th>modelId</th><th>modelName</th><th>receptUserId</th><th>receptUserName</th><th>workHandId</th><th>workHandType</th></tr>
<c:forEach items="${modelList}" var="m">
<tr><td><c:out value="${m.id}"/></td><td><c:out value="${m.modelId}"/></td><td><c:out value="${m.modelName}"/></td><td><c:out value="${m.receptUserId}"/></td><td><c:out value="${m.receptUserName}"/></td><td><c:out value="${m.workHandId}"/></td><td><c:out value="${m.workHandType}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
