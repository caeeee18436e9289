/*
 * Deletes stored document data on the remote process engine, either by process instance id or by
 * execution id. Each method wraps the id in a single-value bean, posts it to an operation path
 * under the engine host, and throws BpmException on any retCode other than "200".
 */
package ixrano.platform6.bpmclient.word.service.impl;

import ixrano.platform6.bpmclient.BpmException;
import ixrano.platform6.bpmclient.word.service.SysWordClientService;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti1Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import javax.ws.rs.core.GenericType;

import org.springframework.stereotype.Service;

/**
 * service实现
 *
 */
@Service
public class SysWordClientServiceImpl implements SysWordClientService  {

    /**
     * This is the same base path as the controller's BASE_REST_URL, so both classes address the
     * same group of engine operations.
     */
    private String WORD_REST_URL = "/api/platform6/bpm/processWord";
    /**
	 * 根据流程实例ID删除
	 * 
	 * @param processInstanceId
	 */
	public void deleteSysWordByProcessInstanceId(String processInstanceId) {

		Muti1Bean<String> bean = new Muti1Bean<String>(processInstanceId);
		String url = RestClientConfig.getRestHost("bpmengine") + WORD_REST_URL + "/deleteWord/v1";

		ResponseMsg<String> responseMsg = RestClient.doPost(url, bean, new GenericType<ResponseMsg<String>>() {});
		// Success returns quietly. Any other code throws BpmException with the engine's
		// description, without logging it first.
		if (responseMsg.getRetCode().equals("200")) {
			return;
		} else {
			throw new BpmException(responseMsg.getErrorDesc());
		}
	}

    /**
     * 根据节点ID删除文档控件数据
     *
     * @param executionId
     */
    public void deleteSysWordByExecutionId(String executionId) {

        Muti1Bean<String> bean = new Muti1Bean<String>(executionId);
        // The flow matches the deletion by process instance; only the id meaning and the path
        // suffix differ.
        String url = RestClientConfig.getRestHost("bpmengine") + WORD_REST_URL + "/deleteSysWordByExecutionId/v1";

        ResponseMsg<String> responseMsg = RestClient.doPost(url, bean, new GenericType<ResponseMsg<String>>() {});
        if (responseMsg.getRetCode().equals("200")) {
            return;
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }
}
