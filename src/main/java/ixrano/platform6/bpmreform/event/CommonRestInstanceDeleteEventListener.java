package ixrano.platform6.bpmreform.event;

import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.util.Map;

/**
 * 公用REST接口定义
 * 流程终止时，回调接口，更新业务表单的流程状态字段。
 */
public interface CommonRestInstanceDeleteEventListener {

    /**
     * 流程终止时，回调接口，更新业务表单的流程状态字段。
     * @param params key值对应InstanceDTO的键值
     * @return 通知方法执行结果
     * @throws Exception
     */
    ResponseMsg<Void> notify(Map<String, String> params) throws Exception;
}
