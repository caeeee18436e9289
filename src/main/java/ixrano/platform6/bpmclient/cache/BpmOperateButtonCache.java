package ixrano.platform6.bpmclient.cache;

import ixrano.platform6.api.bpmbusiness.vo.ButtonVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 流程操作按钮缓存
 */
public class BpmOperateButtonCache {

    /**
     * key userId
     * key processId
     * value:按钮列表
     */
    public static Map<String,Map<String,List<ButtonVo>>> allButtonCache=new HashMap<String,Map<String,List<ButtonVo>>>();

}
