/*
 * Asks the engine's operate endpoint to delete one process instance together with its history. The
 * captured id is wrapped in a single-value `Muti1Bean`, and a non-200 reply is logged and thrown
 * as `BpmException` out of `run`.
 */
package ixrano.platform6.bpmclient.bpm.service.impl;

import ixrano.platform6.bpmclient.BpmException;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti1Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程删除，级联删除历史信息
 */
public class DeleteInstance implements Runnable
{
    private String processInstanceId;

    private Logger log = LoggerFactory.getLogger(getClass());

    private static final String OPER_REST_URL = "/api/bpm/bpmengine/bpmOperate";

    public DeleteInstance(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    @Override
    public void run()
    {
        doDelete(processInstanceId);
    }

    /**
     * `BpmException` can leave `run`, which declares nothing, only because it is unchecked. A
     * failed delete therefore surfaces in whatever thread or executor runs this task.
     */
    private void doDelete(String processInstanceId) throws BpmException {
        Muti1Bean<String> bean= new Muti1Bean<String>(processInstanceId);
        String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/deleteProcessInstanceCascade/v1";
        ResponseMsg<Void> responseMsg = RestClient.doPost(url, bean, new GenericType<ResponseMsg<Void>>(){});
        if (responseMsg.getRetCode().equals("200")) {
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

}
