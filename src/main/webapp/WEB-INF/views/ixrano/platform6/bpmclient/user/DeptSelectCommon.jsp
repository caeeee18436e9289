<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<base href="${pageContext.request.contextPath}/">
<title>Select Department</title>
</head>
<body>
<h1>Select Department</h1>
<dl>
<dt>isMultiple</dt><dd><c:out value="${isMultiple}"/></dd>
<dt>orgDatajson</dt><dd><c:out value="${orgDatajson}"/></dd>
</dl>
</body>
</html>
