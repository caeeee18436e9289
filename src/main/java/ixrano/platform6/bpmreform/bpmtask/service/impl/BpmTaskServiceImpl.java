/*
 * Implements the task queries by sending each call as an HTTP POST to the bpmengine REST service
 * and unwrapping the reply. Each method packs its arguments into a Muti1Bean or Muti2Bean and
 * builds the URL from the configured bpmengine host, the shared REST_URL prefix, an operation
 * segment and /v1. It then posts with a GenericType that matches the expected ResponseMsg payload.
 * A return code of exactly "200" yields the response body, and any other code becomes an Exception
 * carrying the error description. The class keeps no state between calls.
 */
package ixrano.platform6.bpmreform.bpmtask.service.impl;

import ixrano.platform6.bpmreform.bpmtask.dto.TaskInfo;
import ixrano.platform6.bpmreform.bpmtask.dto.bpmFocusedTask;
import ixrano.platform6.bpmreform.bpmtask.service.BpmTaskService;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti1Bean;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.util.List;

import javax.ws.rs.core.GenericType;

import org.springframework.stereotype.Service;

@Service
public class BpmTaskServiceImpl implements BpmTaskService{
	
	/**
	 * Shared path prefix; each method appends its own operation and version, e.g. host + this +
	 * "/searchHistTask" + "/v1".
	 */
	private static final String REST_URL = "/api/bpm/bpmengine/reform";
	
	@Override
    public QueryRespBean<TaskInfo> searchHistTaskByPage(QueryReqBean<TaskInfo> queryReqBean, String serviceurl) throws Exception {
		QueryRespBean<TaskInfo> res = null;
		// Uses the raw Muti2Bean constructor, so the generic types are not checked here; the query
		// goes in first and the service URL second.
		Muti2Bean<QueryReqBean<TaskInfo>,String> args = new Muti2Bean(queryReqBean, serviceurl);
		//调用bpmengine的REST服务
		String url = RestClientConfig.getRestHost("bpmengine") + REST_URL
				+ "/searchHistTaskByPage" + "/v1";
		//用于调用后进行数据解析
		ResponseMsg<QueryRespBean<TaskInfo>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<QueryRespBean<TaskInfo>>>(){});
		// Success means only the exact string "200"; any other code, e.g. "500", goes to the
		// exception branch.
		if(responseMsg.getRetCode().equals("200")){
			//解析完后的对象
			res = responseMsg.getResponseBody();
        }else{
        	// The thrown exception carries only the reply's error description; the return code
        	// itself is not part of the message.
        	throw new Exception(responseMsg.getErrorDesc());
        }
		return res;
    }
	
	/**
	 * Returns the count sent back by bpmengine; 0 is only a starting value, because a non-200
	 * reply throws instead of returning it.
	 */
	public int getHistTaskCount(TaskInfo historytask) throws Exception {
		int res = 0;
		Muti1Bean<TaskInfo> args = new Muti1Bean<>(historytask);
		String url = RestClientConfig.getRestHost("bpmengine") + REST_URL
				+ "/getHistTaskCount" + "/v1";
		ResponseMsg<Integer> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Integer>>(){});
		if(responseMsg.getRetCode().equals("200")){
			res = responseMsg.getResponseBody();
        }else{
        	throw new Exception(responseMsg.getErrorDesc());
        }
		return res;
    }

	@Override
    public QueryRespBean<TaskInfo> searchFocusedTaskByPage(QueryReqBean<TaskInfo> queryReqBean, String serviceurl) throws Exception {
		QueryRespBean<TaskInfo> res = null;
		Muti2Bean<QueryReqBean<TaskInfo>,String> args = new Muti2Bean(queryReqBean, serviceurl);
		//调用bpmengine的REST服务
		String url = RestClientConfig.getRestHost("bpmengine") + REST_URL
				+ "/searchFocusedTaskByPage" + "/v1";
		//用于调用后进行数据解析
		ResponseMsg<QueryRespBean<TaskInfo>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<QueryRespBean<TaskInfo>>>(){});
		if(responseMsg.getRetCode().equals("200")){
			//解析完后的对象
			res = responseMsg.getResponseBody();
        }else{
        	throw new Exception(responseMsg.getErrorDesc());
        }
		return res;
    }
	
	@Override
    public QueryRespBean<bpmFocusedTask> searchFocusedByPage(QueryReqBean<bpmFocusedTask> queryReqBean,String servieurl) throws Exception {
		QueryRespBean<bpmFocusedTask> res = null;
		Muti2Bean<QueryReqBean<bpmFocusedTask>,String> args = new Muti2Bean(queryReqBean, servieurl);
		String url = RestClientConfig.getRestHost("bpmengine") + REST_URL
				+ "/searchFocusedByPage" + "/v1";
		// The GenericType names bpmFocusedTask, so the reply body is parsed into that bean rather
		// than into TaskInfo as in the other focused search.
		ResponseMsg<QueryRespBean<bpmFocusedTask>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<QueryRespBean<bpmFocusedTask>>>(){});
		if(responseMsg.getRetCode().equals("200")){
			//解析完后的对象
			res = responseMsg.getResponseBody();
        }else{
        	throw new Exception(responseMsg.getErrorDesc());
        }
		return res;
    }
	
	@Override
    public List<TaskInfo> searchHistTask(TaskInfo searchhisttask) throws Exception {
		List<TaskInfo> res = null;
		// A single-argument wrapper; the whole TaskInfo is sent as the filter, and the reply is a
		// plain list rather than a paged QueryRespBean.
		Muti1Bean<TaskInfo> args = new Muti1Bean(searchhisttask);
		//调用bpmengine的REST服务
		String url = RestClientConfig.getRestHost("bpmengine") + REST_URL
				+ "/searchHistTask" + "/v1";
		//用于调用后进行数据解析
		ResponseMsg<List<TaskInfo>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<TaskInfo>>>(){});
		if(responseMsg.getRetCode().equals("200")){
			//解析完后的对象
			res = responseMsg.getResponseBody();
        }else{
        	throw new Exception(responseMsg.getErrorDesc());
        }
		return res;
    }
}
