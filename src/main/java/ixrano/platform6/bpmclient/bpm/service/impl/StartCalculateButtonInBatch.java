/*
 * Fetches, in one request, the buttons for the task rows in a result map and stores them as the
 * user's entry in `BpmOperateButtonCache.allButtonCache`. The whole map is posted to the engine's
 * display endpoint, and the reply is a map of button lists. A non-200 reply is logged and thrown
 * as `BpmException`. The semaphore permit is released in finally whatever the outcome.
 */
package ixrano.platform6.bpmclient.bpm.service.impl;

import ixrano.platform6.api.bpmbusiness.vo.ButtonVo;
import ixrano.platform6.api.bpmbusiness.vo.HistoryTaskVo;
import ixrano.platform6.bpmclient.BpmException;
import ixrano.platform6.bpmclient.cache.BpmOperateButtonCache;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 从流程引擎批量获取按钮，并写入用户的按钮缓存
 */
public class StartCalculateButtonInBatch implements Runnable
{

    public static final String DISP_REST_URL = "/api/bpm/bpmengine/bpmDisplay";

    /**
     * The request body is the caller's map, sent whole; the method reads its "rows" entry as
     * `HistoryTaskVo` items.
     */
    private Map<String, Object> rmap = null;

    private Logger log = LoggerFactory.getLogger(getClass());

    private String userId;

    /**
     * Shared with the caller; this task releases one permit when it finishes.
     */
    private Semaphore semaphore;


    /**
     * 构造函数
     * @param resultMap
     * @param userId
     */
    public StartCalculateButtonInBatch(Map<String, Object> resultMap,String userId,Semaphore semaphore) {
        rmap = resultMap;
        this.userId = userId;
        this.semaphore = semaphore;
    }

    @Override
    public void run()
    {
        doBatchStart(rmap);
    }

    /**
     * Called from `run`, where the returned map is dropped and any `BpmException` propagates out
     * of the task.
     */
    public Map<String,List<ButtonVo>> doBatchStart(Map<String, Object> resultMap) throws BpmException
    {
        Map<String,List<ButtonVo>> resultButtonMap = null;
        List<HistoryTaskVo> taskList = (List<HistoryTaskVo>) resultMap.get("rows");
        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/doBatchGetButtons/v1";
        try {
            ResponseMsg<Map<String,List<ButtonVo>>> responseMsg =  RestClient.doPost(url,resultMap,new GenericType<ResponseMsg<Map<String,List<ButtonVo>>>>(){});
            if(responseMsg.getRetCode().equals("200")){
                resultButtonMap = responseMsg.getResponseBody();
                populateButtonCache(resultButtonMap);
                return resultButtonMap;
            }else{
                log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
                throw new BpmException(responseMsg.getErrorDesc());
            }
        } finally {
            // The permit is released once, after a 200 reply and the cache update as well as on
            // the error path.
            semaphore.release();
        }
    }

    /**
     * Replaces the user's whole cached button map with the engine's reply rather than merging it
     * into the old one.
     */
    private void populateButtonCache(Map<String,List<ButtonVo>> buttonMap) {
        Map<String,List<ButtonVo>> userCache = BpmOperateButtonCache.allButtonCache.get(userId);
        if (null != userCache) {
            BpmOperateButtonCache.allButtonCache.remove(userId);
        }
        BpmOperateButtonCache.allButtonCache.put(userId, buttonMap);
    }

}
