package ixrano.platform6.bpmreform.event;

import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.util.Map;

/**
 * 公用REST接口定义
 * 需要支持BPM6的条件分支路由的公文流程请按分接口说明实现此接口
 */
public interface CommonRestRouteConditionInterface {

    /**
     * 此方法实现对条件分支路由判定
     * @param params key值对应InstanceDTO的键值
     * @return 通知方法执行结果
     * @throws Exception
     */
    ResponseMsg<Boolean> notify(Map<String, String> params) throws Exception;
}
