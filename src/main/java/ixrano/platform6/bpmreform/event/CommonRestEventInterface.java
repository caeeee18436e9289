package ixrano.platform6.bpmreform.event;

import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.util.Map;

/**
 * 公用REST接口定义
 * 需要支持BPM6的公文流程请按分接口说明实现此接口
 */
public interface CommonRestEventInterface {
    /**
     * 实现此方法，供BPM6通知本地流程实例当前节点、当前Token和下一提交节点名称
     * @param params key值对应InstanceDTO的键值
     * @return 通知方法执行结果
     * @throws Exception
     */
    ResponseMsg<Void> notify(Map<String, String> params) throws Exception;
}
