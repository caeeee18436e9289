/*
 * Forwards workflow display and query requests from this client to a remote process engine, whose
 * host is looked up under the key "bpmengine", and hands the engine's answers back to callers.
 * Each public method packs its arguments in one of four ways: a HashMap with named keys, a
 * positional Muti*Bean holder, a bare string, or URL path segments. It then sends a GET or POST
 * through RestClient and unwraps the ResponseMsg envelope. A retCode of "200" returns the body as
 * delivered; any other code becomes a BpmException, usually after an error log. The only extra
 * step is in getForeachExecution, which makes one further user lookup per listed user to fill in
 * display names. Two private helpers work with the static BpmOperateButtonCache: one reads cached
 * buttons and one queues a background button calculation.
 */
package ixrano.platform6.bpmclient.bpm.service.impl;

import ixrano.platform6.api.bpmbusiness.vo.BpmContent;
import ixrano.platform6.api.bpmbusiness.vo.BpmFormImpl;
import ixrano.platform6.api.bpmbusiness.vo.ButtonVo;
import ixrano.platform6.api.bpmbusiness.vo.HistoryTaskVo;
import ixrano.platform6.bpmclient.BpmException;
import ixrano.platform6.bpmclient.bpm.service.BpmDisplayService;
import ixrano.platform6.bpmclient.cache.BpmOperateButtonCache;
import ixrano.platform6.bpmclient.dto.org.User;
import ixrano.platform6.bpmclient.dto.org.impl.UserImpl;
import ixrano.platform6.bpmclient.dto.sys.BpmCatalogVo;
import ixrano.platform6.bpmclient.dto.sys.HistoryActivityVo;
import ixrano.platform6.bpmclient.dto.sys.ProcessDefInfoVo;
import ixrano.platform6.bpmclient.dto.sys.TaskVo;
import ixrano.platform6.bpmclient.dto.sys.TrackVo;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti1Bean;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.Muti5Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.threadPool.BpmBatchExecutorManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Semaphore;

import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 工作流接口
 */
@Service
public class BpmDisplayServiceImpl implements BpmDisplayService {
    /**
     * The logger is taken from the runtime class, so records name the concrete bean class. Failure
     * branches that log write the full request URL together with the engine's error text.
     */
    Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Base path for the engine's display and query endpoints. Most methods append an endpoint name
     * plus "/v1" to the "bpmengine" host and this path.
     */
    public static final String DISP_REST_URL = "/api/bpm/bpmengine/bpmDisplay";
    /**
     * Base path for operation endpoints. In this class only finishTodo and finishTodoNew build
     * URLs from it.
     */
    public static final String OPER_REST_URL = "/api/bpm/bpmengine/bpmOperate";
    /**
     * Base path for user lookups. Only the private getUserById builds URLs from it.
     */
    public static final String USER_REST_URL = "/api/bpm/bpmengine/processUserRest";

    /**
     * Sends the paging values and filter map in a Muti3Bean by position: dto1 is the page number,
     * dto2 the page size and dto3 the filters. The engine must read them in that order. The map,
     * including any "userId" entry, reaches the server unchanged, and on success the body map is
     * returned exactly as received, null included.
     */
    @Override
    public Map<String, Object> getTodos(int pageNo, int pageSize, Map<String, String> map) throws Exception {

        Map<String, Object> rmap = null;
        Muti3Bean<Integer, Integer, Map<String, String>> bean = new Muti3Bean<>();
        bean.setDto1(pageNo);
        bean.setDto2(pageSize);
        bean.setDto3(map);
        // Calling get on the filter map means a null map fails here with a NullPointerException,
        // before any request is sent.
        String userId = map.get("userId");

        // The URL is rebuilt on every call as the host resolved for "bpmengine", then
        // DISP_REST_URL, then "/getTodos/v1".
        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getTodos/v1";
        // The anonymous GenericType subclass keeps the full generic type
        // ResponseMsg<Map<String,Object>> at runtime, so the client can deserialize the body into
        // that shape. A plain class literal would lose the type arguments.
        ResponseMsg<Map<String, Object>> responseMsg = RestClient.doPost(url, bean, new GenericType<ResponseMsg<Map<String,Object>>>() {});
        // The return code is compared as the exact string "200". Any other value sends the call
        // down the failure branch, even a code that means success in some other way.
        if (responseMsg.getRetCode().equals("200")) {
            rmap = responseMsg.getResponseBody();
        } else {
            // The URL is logged before the throw because the exception itself carries only the
            // engine's error description.
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
        return rmap;
    }

    /**
     * Builds the same positional bean as getTodos and differs only in the endpoint name. If the
     * bean layout changes, both methods have to change together.
     */
    @Override
    public Map<String, Object> getTodosUnionDraft(int pageNo, int pageSize, Map<String, String> map) throws Exception {

        Map<String, Object> rmap = null;
        Muti3Bean<Integer, Integer, Map<String, String>> bean = new Muti3Bean<>();
        bean.setDto1(pageNo);
        bean.setDto2(pageSize);
        bean.setDto3(map);
        // As in getTodos, a null filter map ends here in a NullPointerException before the request
        // goes out.
        String userId = map.get("userId");

        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getTodosUnionDraft/v1";
        ResponseMsg<Map<String, Object>> responseMsg = RestClient.doPost(url, bean, new GenericType<ResponseMsg<Map<String,Object>>>() {});
        if (responseMsg.getRetCode().equals("200")) {
            rmap = responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
        return rmap;
    }

    /**
     * Queues a background button calculation for one user. It passes the result map, the user id
     * and the shared semaphore to a StartCalculateButtonInBatch task and returns at once, without
     * waiting for that task.
     */
    private void getOperateButtonsAsy(Map<String, Object> rmap, String userId) {
        // The outer cache map is keyed per user, as the lookup in getOperateRightsFromCache shows.
        // Once it holds more than 5000 entries, no new work is queued and the cache is left as it
        // is.
        if (BpmOperateButtonCache.allButtonCache.size() > 5000) {
            return;
        }
        // The executor and semaphore come from BpmBatchExecutorManager, so all callers share them.
        // Limiting concurrency through the semaphore is left to the task that receives it.
        ExecutorService service = BpmBatchExecutorManager.getExecutorService();
        Semaphore semaphore = BpmBatchExecutorManager.getSemaphore();
        StartCalculateButtonInBatch startInBatch = new StartCalculateButtonInBatch(rmap, userId, semaphore);
        // execute hands the task to the pool without a Future. Exceptions thrown inside the task
        // therefore never reach the caller of this method.
        service.execute(startInBatch);
    }

    /**
     * Sends the same positional page bean as getTodos to the finished-items endpoint. Unlike
     * getTodos, it does not read "userId" from the map first, so a null map is passed on to the
     * request as dto3.
     */
    @Override
    public Map<String, Object> getFinishTodos(int pageNo, int pageSize, Map<String, String> map) throws Exception {
        Map<String, Object> rmap = null;

        Muti3Bean<Integer, Integer, Map<String, String>> bean = new Muti3Bean<>();
        bean.setDto1(pageNo);
        bean.setDto2(pageSize);
        bean.setDto3(map);

        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getFinishTodos/v1";
        ResponseMsg<Map<String, Object>> responseMsg = RestClient.doPost(url, bean, new GenericType<ResponseMsg<Map<String,Object>>>() {});
        if (responseMsg.getRetCode().equals("200")) {
            rmap = responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
        return rmap;
    }

    /**
     * Sends both ids under the keys "processInstanceId" and "executionId" and returns the
     * BpmContent the engine builds. A null id is stored as a null map value, because HashMap
     * accepts nulls.
     */
    @Override
    public BpmContent getBpmContent(String processInstanceId, String executionId) throws Exception {
        BpmContent bpmContent = null;

        Map<String, Object> map = new HashMap<>();
        map.put("processInstanceId", processInstanceId);
        map.put("executionId", executionId);

        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getBpmContent/v1";
        ResponseMsg<BpmContent> responseMsg = RestClient.doPost(url, map, new GenericType<ResponseMsg<BpmContent>>() {});

        if (responseMsg.getRetCode().equals("200")) {
            bpmContent = responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
        return bpmContent;
    }

    /**
     * Asks the engine whether leaving the given execution by the named outcome leads into a split.
     * There is no throws clause here yet BpmException is thrown, so BpmException is unchecked and
     * callers are not forced to handle it.
     */
    @Override
    public boolean isNextSplitActivity(String processInstanceId, String executionId, String outcome) {
        boolean isSplit = false;

        Map<String, Object> map = new HashMap<>();
        map.put("processInstanceId", processInstanceId);
        map.put("executionId", executionId);
        map.put("outcome", outcome);

        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/isNextSplitActivity/v1";
        ResponseMsg<Boolean> responseMsg = RestClient.doPost(url, map, new GenericType<ResponseMsg<Boolean>>() {});

        if (responseMsg.getRetCode().equals("200")) {
            // The Boolean body is unboxed into a primitive. A "200" reply with no body therefore
            // throws a NullPointerException instead of returning false.
            isSplit = responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
        return isSplit;
    }

    /**
     * Sends the four ids in a HashMap and returns the engine's button list for that user and task.
     * Each call fetches from the getOperateRights endpoint, and this method does not read
     * BpmOperateButtonCache.
     */
    @Override
    public List<ButtonVo> getOperateRights(String processInstanceId, String executionId, String taskId, String userId)
            throws Exception {

        List<ButtonVo> buttonList = null;
        Map<String, Object> map = new HashMap<>();
        map.put("processInstanceId", processInstanceId);
        map.put("executionId", executionId);
        map.put("taskId", taskId);
        map.put("userId", userId);

        if (null == buttonList) {
            String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getOperateRights/v1";
            ResponseMsg<List<ButtonVo>> responseMsg = RestClient.doPost(url, map,
                    new GenericType<ResponseMsg<List<ButtonVo>>>() {
                    });
            if (responseMsg.getRetCode().equals("200")) {
                buttonList = responseMsg.getResponseBody();
            } else {
                log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
                throw new BpmException(responseMsg.getErrorDesc());
            }
        }
        return buttonList;
    }

    /**
     * get button from cache
     * 
     * @return java.util.List<ixrano.platform6.api.bpmbusiness.vo.ButtonVo>
     */
    private List<ButtonVo> getOperateRightsFromCache(String userId, String taskId) {
        List<ButtonVo> buttonList = null;
        // Looks buttons up in two levels: the outer map by user id, then the user's inner map. A
        // null result means either that the user has no inner map or that the key is absent, and
        // the two cases look the same to the caller.
        Map<String, List<ButtonVo>> userCache = BpmOperateButtonCache.allButtonCache.get(userId);
        if (null != userCache) {
            // The inner key joins task and user with "&&". For example, task "t1" and user "u9"
            // give "t1&&u9", and a null taskId gives "null&&u9" through string concatenation. The
            // key must match the format used wherever entries are stored.
            String cacheKey = taskId + "&&" + userId;
            buttonList = userCache.get(cacheKey);
        }
        return buttonList;
    }

    /**
     * Fetches every track of an instance by GET, with the id appended unencoded as the last path
     * segment, and returns them as a list.
     */
    @Override
    public List<TrackVo> getCharacterTracks(String processInstanceId) throws Exception {
        List<TrackVo> trackls = null;

        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getCharacterTracks/v1/"
                + processInstanceId;
        ResponseMsg<List<TrackVo>> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<List<TrackVo>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            trackls = responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
        return trackls;
    }

    /**
     * Posts to the same endpoint path as the single-argument form but with a body, so the engine
     * tells the two apart by HTTP method. The paging values travel boxed as Integer under
     * "firstResult" and "maxResults", and the paged answer comes back as a map instead of a list.
     */
    @Override
    public Map<String, Object> getCharacterTracks(String processInstanceId, int firstResult, int maxResults)
            throws Exception {
        Map<String, Object> rmap = null;

        Map<String, Object> map = new HashMap<>();
        map.put("processInstanceId", processInstanceId);
        map.put("firstResult", firstResult);
        map.put("maxResults", maxResults);

        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getCharacterTracks/v1";
        ResponseMsg<Map<String, Object>> responseMsg = RestClient.doPost(url, map,
                new GenericType<ResponseMsg<Map<String, Object>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            rmap = responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
        return rmap;
    }

    /**
     * Paged form of the history-activity query. It uses the same keys and POST shape as the paged
     * getCharacterTracks and returns whatever map the engine builds for the page.
     */
    @Override
    public Map<String, Object> getHistoryActivityTrack(String processInstanceId, int firstResult, int maxResults)
            throws Exception {
        Map<String, Object> rmap = null;

        Map<String, Object> map = new HashMap<>();
        map.put("processInstanceId", processInstanceId);
        map.put("firstResult", firstResult);
        map.put("maxResults", maxResults);

        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getHistoryActivityTrack/v1";
        ResponseMsg<Map<String, Object>> responseMsg = RestClient.doPost(url, map,
                new GenericType<ResponseMsg<Map<String, Object>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            rmap = responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
        return rmap;
    }

    /**
     * Unpaged form: a GET with the instance id as the path segment, returning the complete history
     * list in one response.
     */
    @Override
    public List<HistoryActivityVo> getHistoryActivityTrack(String processInstanceId) throws Exception {
        List<HistoryActivityVo> haList = null;

        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getHistoryActivityTrack/v1/"
                + processInstanceId;
        ResponseMsg<List<HistoryActivityVo>> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<List<HistoryActivityVo>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            haList = responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
        return haList;
    }

    /**
     * Sends the instance id under the key "id" rather than "processInstanceId". The bytes are
     * returned exactly as deserialized, with no decoding or checking here.
     */
    @Override
    public byte[] getFigureTrack(String processInstanceId) throws Exception {
        byte[] bytes = null;

        Map<String, Object> map = new HashMap<>();
        map.put("id", processInstanceId);

        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getFigureTrack/v1";
        ResponseMsg<byte[]> responseMsg = RestClient.doPost(url, map, new GenericType<ResponseMsg<byte[]>>() {});
        if (responseMsg.getRetCode().equals("200")) {
            bytes = responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
        return bytes;
    }

    /**
     * Same request shape as getFigureTrack, with the id under "id". The returned bytes are raw, so
     * the caller chooses how to read them as text.
     */
    @Override
    public byte[] getProcessXml(String processInstanceId) throws Exception {
        byte[] bytes = null;

        Map<String, Object> map = new HashMap<>();
        map.put("id", processInstanceId);

        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getProcessXml/v1";
        ResponseMsg<byte[]> responseMsg = RestClient.doPost(url, map, new GenericType<ResponseMsg<byte[]>>() {});
        if (responseMsg.getRetCode().equals("200")) {
            bytes = responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
        return bytes;
    }

    /**
     * GETs, by instance id, a map from string keys to lists of strings and passes it through
     * unchanged.
     */
    @Override
    public Map<String, List<String>> getGraphTrackCoordinate(String processInstanceId) {
        Map<String, List<String>> xymap = null;

        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getGraphTrackCoordinate/v1/"
                + processInstanceId;
        ResponseMsg<Map<String, List<String>>> responseMsg = RestClient.doGet(url,
                new GenericType<ResponseMsg<Map<String, List<String>>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            xymap = responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
        return xymap;
    }

    /**
     * GETs a nested map for the instance, with an inner map of named values per outer key, and
     * returns it as received.
     */
    @Override
    public Map<String, Map<String, Object>> getCoordinate(String processInstanceId) {
        Map<String, Map<String, Object>> map = null;

        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getCoordinate/v1/"
                + processInstanceId;
        ResponseMsg<Map<String, Map<String, Object>>> responseMsg = RestClient.doGet(url,
                new GenericType<ResponseMsg<Map<String, Map<String, Object>>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            map = responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
        return map;
    }

    /**
     * GETs a two-level map whose innermost values are lists of users, then fills in each user's
     * name through separate lookups before returning it. The method returns the same objects it
     * received, changed in place.
     */
    @Override
    public Map<String, Map<String, List<UserImpl>>> getForeachExecution(String processInstanceId) {
        Map<String, Map<String, List<UserImpl>>> taskLs = null;

        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getForeachExecution/v1/"
                + processInstanceId;
        ResponseMsg<Map<String, Map<String, List<UserImpl>>>> responseMsg = RestClient.doGet(url,
                new GenericType<ResponseMsg<Map<String, Map<String, List<UserImpl>>>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            taskLs = responseMsg.getResponseBody();

            // Null or empty levels are skipped at each depth, so a null body is returned as null
            // and an empty map is returned without further requests.
            if (taskLs != null && taskLs.size() > 0) {

                for (Map.Entry<String, Map<String, List<UserImpl>>> entry : taskLs.entrySet()) {
                    Map<String, List<UserImpl>> umap = entry.getValue();

                    if (umap != null && umap.size() != 0) {
                        for (Map.Entry<String, List<UserImpl>> strls : umap.entrySet()) {
                            List<UserImpl> ls = strls.getValue();
                            if (ls != null && ls.size() != 0) {
                                // The lists hold UserImpl, but the loop variable is the User type,
                                // so only the id getter and name setter that User declares are
                                // used.
                                for (User u : ls) {
                                    // Each user costs one more synchronous GET, and repeated ids
                                    // are not merged. For example, two outer entries that each
                                    // hold one list of three users cause six extra requests. A
                                    // failed lookup throws from getUserById and discards the whole
                                    // result.
                                    User user = getUserById(u.getId());
                                    // When the lookup returns no body, the name the engine sent is
                                    // kept. Otherwise it is overwritten with the looked-up name.
                                    if (user != null) {
                                        u.setName(user.getName());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
        return taskLs;
    }

    /**
     * 获取用户信息
     *
     * @param userId
     *            用户id
     */
    private User getUserById(String userId) {
        User user = null;

        // The user id is appended unencoded to the path under USER_REST_URL. Any code other than
        // "200" is logged and thrown, so callers never get null for a failed lookup, only for an
        // empty body.
        String url = RestClientConfig.getRestHost("bpmengine") + USER_REST_URL + "/getUserById/v1/" + userId;
        ResponseMsg<UserImpl> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<UserImpl>>() {});
        if (responseMsg.getRetCode().equals("200")) {
            user = responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
        return user;
    }

    /**
     * Posts the whole track list as the body, with the instance id in the path. The method returns
     * nothing, so the absence of a BpmException is the only sign of success.
     */
    @Override
    public void trackIdeaUpdate(List<TrackVo> tracks, String processInstanceId) {

        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/updateTrackIdea/v1/" + processInstanceId;
        ResponseMsg<String> responseMsg = RestClient.doPost(url, tracks,new GenericType<ResponseMsg<String>>() {});
        if (responseMsg.getRetCode().equals("200")) {
            responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Packs five values into a Muti5Bean by position: form code, user id, temporary variables, the
     * custom flag boxed as Boolean, and the organisation identity. The body list is returned
     * directly.
     */
    @Override
    public List<ProcessDefInfoVo> findProcessDefinitionByFormCode(String formCode, String userId,
                                                                  Map<String, Object> tempVariables, boolean custom, String orgIdentity) {

        Muti5Bean<String, String, Map<String, Object>, Boolean, String> bean = new Muti5Bean<>();
        bean.setDto1(formCode);
        bean.setDto2(userId);
        bean.setDto3(tempVariables);
        bean.setDto4(custom);
        bean.setDto5(orgIdentity);

        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/findProcessDefinitionByFormCode/v1";
        ResponseMsg<List<ProcessDefInfoVo>> responseMsg = RestClient.doPost(url, bean, new GenericType<ResponseMsg<List<ProcessDefInfoVo>>>() {});
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Sends the same five-position bean as findProcessDefinitionByFormCode to the endpoint with
     * the "WithForbid" suffix. The two methods stay in step only if both are edited together.
     */
    @Override
    public List<ProcessDefInfoVo> findProcessDefinitionByFormCodeWithForbid(String formCode, String userId,
                                                                            Map<String, Object> tempVariables, boolean custom, String orgIdentity) {
        Muti5Bean<String, String, Map<String, Object>, Boolean, String> bean = new Muti5Bean<>();
        bean.setDto1(formCode);
        bean.setDto2(userId);
        bean.setDto3(tempVariables);
        bean.setDto4(custom);
        bean.setDto5(orgIdentity);

        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/findProcessDefinitionByFormCodeWithForbid/v1";
        ResponseMsg<List<ProcessDefInfoVo>> responseMsg = RestClient.doPost(url, bean, new GenericType<ResponseMsg<List<ProcessDefInfoVo>>>() {});
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Calls the engine's "getTaskUrl" endpoint with the instance id and then the user id as path
     * segments, in that order. On success it returns the body exactly as sent, which may be null.
     */
    @Override
    public String getProcessUrl(String processInstanceId, String userId) {
        String processurl = "";

        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getTaskUrl/v1/" + processInstanceId + "/" + userId;
        ResponseMsg<String> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<String>>() {});
        if (responseMsg.getRetCode().equals("200")) {
            processurl = responseMsg.getResponseBody();
            return processurl;
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Wraps the single id in a Muti1Bean through its constructor. The failure branch throws
     * without logging, so a failure here leaves only the exception message.
     */
    @Override
    public List<BpmCatalogVo> getBpmCatalogByParentId(String parentId) {
        Muti1Bean<String> args = new Muti1Bean<>(parentId);
        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getBpmCatalogByParentId/v1";
        ResponseMsg<List<BpmCatalogVo>> responseMsg = RestClient.doPost(url, args,new GenericType<ResponseMsg<List<BpmCatalogVo>>>() {});
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Same single-argument bean and unlogged failure branch as getBpmCatalogByParentId, returning
     * the definitions the engine lists for the catalog.
     */
    @Override
    public List<ProcessDefInfoVo> getProcessByCatalogId(String catalogId) {

        Muti1Bean<String> args = new Muti1Bean<>(catalogId);
        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getProcessByCatalogId/v1";
        ResponseMsg<List<ProcessDefInfoVo>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<ProcessDefInfoVo>>>() {});
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * GETs the start form for a process definition id given as a path segment and returns the
     * deserialized BpmFormImpl.
     */
    @Override
    public BpmFormImpl getProcessStarForm(String pdId) {
        BpmFormImpl form = null;

        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getProcessStarForm/v1/" + pdId;
        ResponseMsg<BpmFormImpl> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<BpmFormImpl>>() {});
        if (responseMsg.getRetCode().equals("200")) {
            form = responseMsg.getResponseBody();
            return form;
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Sends the three ids under "formId", "userId" and "entryId". The key names must match what
     * the engine reads, because the map's order does not matter.
     */
    @Override
    public List<HistoryTaskVo> getProcessDetailParameter(String entryId, String formId, String userId) {
        List<HistoryTaskVo> taskList = null;

        Map<String, Object> map = new HashMap<>();
        map.put("formId", formId);
        map.put("userId", userId);
        map.put("entryId", entryId);

        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getProcessDetailParameter/v1";
        ResponseMsg<List<HistoryTaskVo>> responseMsg = RestClient.doPost(url, map, new GenericType<ResponseMsg<List<HistoryTaskVo>>>() {});
        if (responseMsg.getRetCode().equals("200")) {
            taskList = responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
        return taskList;

    }

    /**
     * Uses the same positional page bean as getTodos: page number, page size, then filters. The
     * paged result map is returned as received.
     */
    @Override
    public Map<String, Object> getProcessEntryListByPage(int pageNo, int pageSize, Map<String, String> map)
            throws Exception {
        Map<String, Object> rmap = null;

        Muti3Bean<Integer, Integer, Map<String, String>> bean = new Muti3Bean<>();
        bean.setDto1(pageNo);
        bean.setDto2(pageSize);
        bean.setDto3(map);

        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getProcessEntryListByPage/v1";
        ResponseMsg<Map<String, Object>> responseMsg = RestClient.doPost(url, bean, new GenericType<ResponseMsg<Map<String,Object>>>() {});
        if (responseMsg.getRetCode().equals("200")) {
            rmap = responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
        return rmap;
    }

    @Override
    public Map<String, Object> getTodoInstanceListByPage(int pageNo, int pageSize, Map<String, String> map)
            throws Exception {
        Map<String, Object> rmap = null;

        Muti3Bean<Integer, Integer, Map<String, String>> bean = new Muti3Bean<>();
        bean.setDto1(pageNo);
        bean.setDto2(pageSize);
        bean.setDto3(map);

        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getTodoInstanceListByPage/v1";
        ResponseMsg<Map<String, Object>> responseMsg = RestClient.doPost(url, bean, new GenericType<ResponseMsg<Map<String,Object>>>() {});
        if (responseMsg.getRetCode().equals("200")) {
            rmap = responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
        return rmap;
    }

    /**
     * Sends only the user id, under "userId", and returns a list of string-to-string maps whose
     * keys the engine decides.
     */
    @Override
    public List<Map<String, String>> getProcessPersonalPerformance(String userId) {
        List<Map<String, String>> list = null;

        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);

        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getProcessPersonalPerformance/v1";
        ResponseMsg<List<Map<String, String>>> responseMsg = RestClient.doPost(url, map, new GenericType<ResponseMsg<List<Map<String, String>>>>() {});
        if (responseMsg.getRetCode().equals("200")) {
                list = responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
        return list;
    }

    /**
     * Same positional page bean as the other paged queries, posted to the focused-task endpoint.
     */
    @Override
    public Map<String, Object> getFocusedTask(int pageNo, int pageSize, Map<String, String> map) throws Exception {
        Map<String, Object> rmap = null;

        Muti3Bean<Integer, Integer, Map<String, String>> bean = new Muti3Bean<>();
        bean.setDto1(pageNo);
        bean.setDto2(pageSize);
        bean.setDto3(map);

        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getFocusedTask/v1";
        ResponseMsg<Map<String, Object>> responseMsg = RestClient.doPost(url, bean,
                new GenericType<ResponseMsg<Map<String, Object>>>() {
                });
        if (responseMsg.getRetCode().equals("200")) {
            rmap = responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
        return rmap;

    }

    /**
     * Calls the operation base path with an "/admin/v1" suffix. Muti2Bean carries dbid first and
     * entryId second, and the returned string is the engine's body.
     */
    @Override
    public String finishTodo(String dbid, String entryId) {
        String id = "";

        Muti2Bean<String, String> bean = new Muti2Bean<>(dbid, entryId);

        String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/finishTodo/admin/v1";
        ResponseMsg<String> responseMsg = RestClient.doPost(url, bean, new GenericType<ResponseMsg<String>>() {});
        if (responseMsg.getRetCode().equals("200")) {
            id = responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
        return id;
    }

    /**
     * Posts the bare taskId string as the request body rather than a map or bean, so the engine
     * has to accept a raw string at this endpoint.
     */
    @Override
    public TaskVo getTaskByTaskId(String taskId) {
        TaskVo vo = null;

        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getTaskByTaskId/v1";
        ResponseMsg<TaskVo> responseMsg = RestClient.doPost(url, taskId, new GenericType<ResponseMsg<TaskVo>>() {});
        if (responseMsg.getRetCode().equals("200")) {
            vo = responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
        return vo;
    }

    /**
     * Sends the instance id first and the task id second in a Muti2Bean. Swapping the arguments
     * would send them in the wrong positions without any error here.
     */
    @Override
    public TaskVo getTaskById(String processInstanceId, String taskId) {
        Muti2Bean<String, String> bean = new Muti2Bean<>(processInstanceId, taskId);

        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getTaskById/v1";
        ResponseMsg<TaskVo> responseMsg = RestClient.doPost(url, bean, new GenericType<ResponseMsg<TaskVo>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Sends the same Muti2Bean as finishTodo but to the non-admin "/finishTodoNew/v1" operation
     * endpoint.
     */
    @Override
    public String finishTodoNew(String dbid, String entryId) {
        String id = "";

        Muti2Bean<String, String> bean = new Muti2Bean<>(dbid, entryId);

        String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/finishTodoNew/v1";
        ResponseMsg<String> responseMsg = RestClient.doPost(url, bean, new GenericType<ResponseMsg<String>>() {});
        if (responseMsg.getRetCode().equals("200")) {
            id = responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
        return id;
    }

    /**
     * Both arguments become path segments, user id then task type. The engine's answer is returned
     * as a String, not a boolean, so callers interpret its content.
     */
    @Override
    public String hasTask(String userId, String taskType) {
        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/hasTask/v1/" + userId + "/" + taskType;
        ResponseMsg<String> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<String>>() {});
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * GETs the tasks for one user and task type from the path and returns the list as received.
     */
    @Override
    public List<HistoryTaskVo> getTaskByUserId(String userId, String taskType) throws Exception {

        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getTaskByUserId/v1/" + userId + "/" + taskType;
        ResponseMsg<List<HistoryTaskVo>> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<List<HistoryTaskVo>>>() {});
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Same GET shape as getTaskByUserId but without the task-type segment, so all of the user's
     * tasks come back.
     */
    @Override
    public List<HistoryTaskVo> getAllTaskByUserId(String userId) throws Exception {
        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getAllTaskByUserId/v1/" + userId;
        ResponseMsg<List<HistoryTaskVo>> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<List<HistoryTaskVo>>>() {});
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Sends the instance and execution ids positionally in a Muti2Bean and returns the remark text
     * as the engine sends it.
     */
    @Override
    public String getActivityRemark(String processInstanceId, String executionId) {

        Muti2Bean<String, String> args = new Muti2Bean<>(processInstanceId, executionId);

        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getActivityRemark/v1";
        ResponseMsg<String> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<String>>() {});
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Delegates to the three-argument form with a null secret-level code, so both entry points use
     * one request path.
     */
    @Override
    public boolean isUserSecretLevel(String userSecretLevel, String processInstanceId) {
        return isUserSecretLevel(userSecretLevel, processInstanceId, null);
    }

    /**
     * Packs the user's level, the instance id and the optional code into a Muti3Bean through its
     * constructor. Returning the Boolean as a primitive means an empty "200" body throws a
     * NullPointerException.
     */
    @Override
    public boolean isUserSecretLevel(String userSecretLevel, String processInstanceId, String secretLevelCode) {

        Muti3Bean<String, String, String> args = new Muti3Bean<>(userSecretLevel, processInstanceId, secretLevelCode);

        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/isUserSecretLevel/v1";
        ResponseMsg<Boolean> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Boolean>>() {});
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Wraps the form id in a Muti1Bean and returns the owner list deserialized as UserImpl
     * objects.
     */
    @Override
    public List<UserImpl> getOwnersByFormId(String formid) {
        Muti1Bean<String> args = new Muti1Bean<>(formid);
        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getOwnersByFormId/v1";
        ResponseMsg<List<UserImpl>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<UserImpl>>>() {});
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Returns the boxed Boolean unchanged, so unlike isUserSecretLevel a "200" reply with no body
     * reaches the caller as null.
     */
    @Override
    public Boolean getStepUserDefined(String processDefinitionId) throws Exception{
        Muti1Bean<String> args = new Muti1Bean<>(processDefinitionId);
        String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getStepUserDefined/v1";
        ResponseMsg<Boolean> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Boolean>>() {});
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }
}
