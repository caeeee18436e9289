<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<jsp:include page="/WEB-INF/views/ixrano/platform6/bpmreform/bpmtask/bpmTaskManage.jsp"/>
