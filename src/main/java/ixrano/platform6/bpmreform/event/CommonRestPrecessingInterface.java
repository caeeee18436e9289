package ixrano.platform6.bpmreform.event;

import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.util.Map;

/**
 * Callback contract for a local operation; params keys follow InstanceDTO.
 */
public interface CommonRestPrecessingInterface {
    /**
     * 实现此方法，执行本地操作
     *
     * @param params key值对应InstanceDTO的键值
     * @return 通知方法执行结果
     * @throws Exception
     */
    ResponseMsg<Void> execute(Map<String, String> params) throws Exception;
}
