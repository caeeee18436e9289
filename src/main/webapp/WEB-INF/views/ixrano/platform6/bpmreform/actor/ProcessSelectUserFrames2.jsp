<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<base href="${pageContext.request.contextPath}/">
<title>Select users</title>
<%@ include file="actorPage.jspf" %>
</head>
<body>
<h1>Select users</h1>
<dl id="selectorParams">
<dt>processInstanceId</dt><dd id="processInstanceId"><c:out value="${processInstanceId}"/></dd>
<dt>executionId</dt><dd id="executionId"><c:out value="${executionId}"/></dd>
<dt>taskId</dt><dd id="taskId"><c:out value="${taskId}"/></dd>
<dt>outcome</dt><dd id="outcome"><c:out value="${outcome}"/></dd>
<dt>type</dt><dd id="type"><c:out value="${type}"/></dd>
<dt>targetActivityName</dt><dd id="targetActivityName"><c:out value="${targetActivityName}"/></dd>
<dt>doSubmitUrl</dt><dd id="doSubmitUrl"><c:out value="${doSubmitUrl}"/></dd>
<dt>doSubmitCallEvent</dt><dd id="doSubmitCallEvent"><c:out value="${doSubmitCallEvent}"/></dd>
<dt>processKey</dt><dd id="processKey"><c:out value="${processKey}"/></dd>
<dt>secretLevel</dt><dd id="secretLevel"><c:out value="${secretLevel}"/></dd>
<dt>formId</dt><dd id="formId"><c:out value="${formId}"/></dd>
<dt>filterUser</dt><dd id="filterUser"><c:out value="${filterUser}"/></dd>
<dt>userId</dt><dd id="userId"><c:out value="${userId}"/></dd>
<dt>mySelectUser</dt><dd id="mySelectUser"><c:out value="${mySelectUser}"/></dd>
<dt>currentActivityAttr_single</dt><dd id="currentActivityAttr_single"><c:out value="${currentActivityAttr_single}"/></dd>
<dt>currentActivityAttr_dealType</dt><dd id="currentActivityAttr_dealType"><c:out value="${currentActivityAttr_dealType}"/></dd>
</dl>
<script>pageParams();</script>
<div class="easyui-layout" style="width:720px;height:460px">
${selectCompentContext}
</div>
</body>
</html>
