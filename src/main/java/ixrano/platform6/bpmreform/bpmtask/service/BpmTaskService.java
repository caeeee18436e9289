/*
 * Declares the task queries available to callers: paged and unpaged history-task searches, a
 * history-task count, and two paged focused-task searches, one over TaskInfo and one over
 * bpmFocusedTask. Each method may throw Exception, and the paged ones take a service URL string
 * alongside the query.
 */
package ixrano.platform6.bpmreform.bpmtask.service;

import ixrano.platform6.bpmreform.bpmtask.dto.TaskInfo;
import ixrano.platform6.bpmreform.bpmtask.dto.bpmFocusedTask;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;

import java.util.List;

public interface BpmTaskService {
	
    QueryRespBean<TaskInfo> searchHistTaskByPage(QueryReqBean<TaskInfo> queryReqBean, String serviceurl) throws Exception;
    
    int getHistTaskCount(TaskInfo historytask) throws Exception;
	
	QueryRespBean<TaskInfo> searchFocusedTaskByPage(QueryReqBean<TaskInfo> queryReqBean, String serviceurl) throws Exception;
	
	QueryRespBean<bpmFocusedTask> searchFocusedByPage(QueryReqBean<bpmFocusedTask> queryReqBean,String servieurl) throws Exception;
	
	List<TaskInfo> searchHistTask(TaskInfo searchhisttask) throws Exception;
}
