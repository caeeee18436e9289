package ixrano.platform6.bpmreform.event;

import ixrano.platform6.bpmclient.dto.org.Actors;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.util.Map;

/**
 * 公用REST接口定义
 * 需要支持BPM6的动态选人组件的公文流程请按分接口说明实现此接口
 */
public interface CommonRestUserSelectInterface {
    /**
     * 此方法实现参与者选人，实现类需通过SDK提供的API或接口选择出符合要求的参与者返回即可
     * @param params key值对应InstanceDTO的键值
     * @return 通知方法执行结果
     * @throws Exception
     */
    ResponseMsg<Actors> getActors(Map<String, String> params) throws  Exception;
}
