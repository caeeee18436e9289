/*
 * Forwards document operations from the browser to the remote process engine over REST, acting as
 * a thin Spring MVC proxy. Every handler builds its URL from the host configured under
 * "bpmengine", then BASE_REST_URL, then an operation suffix. Request parameters, and for some
 * handlers the session "userId", are packed into a Muti bean body or a path segment. Each handler
 * then treats retCode "200" as success. On failure the upload, update and lock handlers log and
 * throw BpmException. The read handlers log and fall back to null, an empty string or an empty
 * map. Calls share no state but the static logger and need no particular order.
 */
package ixrano.platform6.bpmclient.word.action;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.bpmclient.BpmException;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.Muti4Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.UriUtils;

/**
 * 流程相关action
 *
 */
@Controller
@RequestMapping(value="/bpm/clientbpmwordction")
public class BpmWordAction {
    /**
     * Shared by all handlers to record the target URL and the engine's error description whenever
     * retCode is not "200".
     */
    private static Logger log = LoggerFactory.getLogger(BpmWordAction.class);
    /**
     * bpm根据该地址寻址配置的bpmengine地址来访问rest
     */
    public static final String BASE_REST_URL = "/api/platform6/bpm/processWord";

    /**
     * 上传word到流程引擎端
     * @param request
     * @param response
     * @param processInstanceId
     * @throws Exception
     */
    @RequestMapping(value = "/insertword")
    public void insertWord(HttpServletRequest request, HttpServletResponse response, String processInstanceId)
            throws Exception {
        // The cast throws ClassCastException unless the request arrived as a multipart form, so
        // this endpoint must be posted with multipart encoding.
        MultipartHttpServletRequest multiPartReq = (MultipartHttpServletRequest) request;
        MultipartFile uploadFile = multiPartReq.getFile("wordBody");
        // An empty upload is skipped entirely: no REST call is made, no error is raised, and the
        // client gets an empty response.
        if (!uploadFile.isEmpty()) {
            // The whole file is read into memory as a byte array and paired with the process
            // instance id, in that order.
            Muti2Bean<String,byte[]> bean = new Muti2Bean<String,byte[]>(processInstanceId,uploadFile.getBytes());
            // For example, with a configured engine host H the target becomes H +
            // "/api/platform6/bpm/processWord/insertWord/v1".
            String url = RestClientConfig.getRestHost("bpmengine")
                    + BASE_REST_URL + "/insertWord/v1";
            // The anonymous GenericType subclass keeps the full generic type ResponseMsg<String>
            // at runtime, which erasure would otherwise lose, so the reply can be deserialized
            // into it.
            ResponseMsg<String> responseMsg = RestClient.doPost(url,bean,new GenericType<ResponseMsg<String>>(){});
            if(!responseMsg.getRetCode().equals("200")){
                log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
                // Throwing rather than returning lets the failure propagate to the caller instead
                // of looking like a successful upload.
                throw new BpmException(responseMsg.getErrorDesc());
            }
        }
    }

    /**
     * 更新word
     * @param request
     * @param response
     * @param processInstanceId
     * @throws Exception
     */
    @RequestMapping(value = "/updateword")
    public void updateWord(HttpServletRequest request, HttpServletResponse response, String processInstanceId)
            throws Exception {
        // Same flow as insertWord; only the engine path suffix differs.
        MultipartHttpServletRequest multiPartReq = (MultipartHttpServletRequest) request;
        MultipartFile uploadFile = multiPartReq.getFile("wordBody");
        if (!uploadFile.isEmpty()) {
            Muti2Bean<String,byte[]> bean = new Muti2Bean<String,byte[]>(processInstanceId,uploadFile.getBytes());
            String url = RestClientConfig.getRestHost("bpmengine")
                    + BASE_REST_URL + "/updateWord/v1";
            ResponseMsg<String> responseMsg = RestClient.doPost(url,bean,new GenericType<ResponseMsg<String>>(){});
            if(!responseMsg.getRetCode().equals("200")){
                log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
                throw new BpmException(responseMsg.getErrorDesc());
            }
        }
    }

    /**
     * 更新文档锁定用户
     * @param request
     * @param response
     * @param processInstanceId
     * @throws Exception
     */
    @RequestMapping(value = "/updatewordlockuser")
    public void updateWordLockUser(HttpServletRequest request, HttpServletResponse response, String processInstanceId)
            throws Exception {
        String url = RestClientConfig.getRestHost("bpmengine")
                + BASE_REST_URL + "/updateWordLockUser/v1";
        // Unlike the other POSTs, the bare id string is sent as the body without a Muti bean
        // wrapper.
        ResponseMsg<String> responseMsg = RestClient.doPost(url,processInstanceId,new GenericType<ResponseMsg<String>>(){});
        if(!responseMsg.getRetCode().equals("200")){
            log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 获得Word
     * @param request
     * @param processInstanceId
     * @param openType
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/getword")
    @ResponseBody
    public Object getWord(HttpServletRequest request, String processInstanceId, String openType)
            throws Exception {
        // The bean order is fixed: process instance id, open type, then the session "userId"
        // attribute, which is null when the session has none.
        Muti3Bean<String,String,String> bean = new Muti3Bean<String,String,String>(processInstanceId,openType,(String)request.getSession().getAttribute("userId"));
        String url = RestClientConfig.getRestHost("bpmengine")
                + BASE_REST_URL + "/getWord/v1";
        // The document arrives as raw bytes and is returned as the response body through
        // @ResponseBody.
        ResponseMsg<byte[]> responseMsg = RestClient.doPost(url,bean,new GenericType<ResponseMsg<byte[]>>(){});
        if(responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        }else{
            log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
            // A failed read yields null rather than an exception.
            return null;
        }
    }

    /**
     * 获得模板列表
     * @param response
     * @param processInstanceId
     * @param executionId
     * @param type
     * @param id
     * @throws Exception
     */
    @RequestMapping(value = "/getWordTempletList")
    @ResponseBody
    public void getWordTempletList(HttpServletResponse response, String processInstanceId, String executionId, String type, String id)
            throws Exception {
        // Starting from an empty string means a failed call still writes an empty body instead of
        // the text "null".
        String json = "";
        // Encoding is set before getWriter is called, as the servlet API requires for the writer
        // to use UTF-8.
        response.setCharacterEncoding("UTF-8");
        response.setContentType("text/html");
        // Four values are passed positionally: process instance id, execution id, type, id.
        Muti4Bean<String,String,String,String> bean = new Muti4Bean<String,String,String,String>(processInstanceId,executionId,type,id);
        String url = RestClientConfig.getRestHost("bpmengine")
                + BASE_REST_URL + "/getWordTempletList/v1";
        ResponseMsg<String> responseMsg = RestClient.doPost(url,bean,new GenericType<ResponseMsg<String>>(){});
        if(responseMsg.getRetCode().equals("200")){
            json = responseMsg.getResponseBody();
        }else{
            log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
        }
        // The JSON text is written straight to the response writer, so the method itself returns
        // nothing.
        response.getWriter().write(json);
    }

    /**
     * 获得word模板
     * @param templetId
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/getWordTemplet")
    @ResponseBody
    public Object getWordTemplet(String templetId) throws Exception {
        // The id is percent-encoded as one path segment, so "a b/c" becomes "a%20b%2Fc" and cannot
        // alter the URL structure.
        String url = RestClientConfig.getRestHost("bpmengine")
                + BASE_REST_URL + "/getWordTemplet/v1/" + UriUtils.encodePathSegment(templetId, "UTF-8");
        ResponseMsg<byte[]> responseMsg = RestClient.doGet(url,new GenericType<ResponseMsg<byte[]>>(){});
        if(responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        }else{
            log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
            return null;
        }
    }

    /**
     * 获取word权限
     * @param request
     * @param response
     * @param processInstanceId
     * @param executionId
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/getWordRight")
    public ModelAndView getWordRight(HttpServletRequest request, HttpServletResponse response,
                                     String processInstanceId, String executionId)
            throws Exception {
        // Created outside the try so the catch block can still return it carrying the error
        // message.
        ModelAndView mav = new ModelAndView();
        try {
            String userId = (String) request.getSession().getAttribute("userId");
            Muti3Bean<String,String,String> bean = new Muti3Bean<String,String,String>(processInstanceId,executionId,userId);
            Map<String, Object> wordRightMap = null;
            String url = RestClientConfig.getRestHost("bpmengine")
                    + BASE_REST_URL + "/getWordRight/v1";
            // The engine's reply body is deserialized directly into a map of permission entries.
            ResponseMsg<Map<String, Object>> responseMsg = RestClient.doPost(url,bean,new GenericType<ResponseMsg<Map<String, Object>>>(){});
            if(responseMsg.getRetCode().equals("200")){
                wordRightMap = responseMsg.getResponseBody();
            }else{
                log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
                // On failure an empty map is used, so the put below still works and the view
                // receives a docRight holding only userName.
                wordRightMap = new HashMap<String, Object>();
            }
            // The logged-in user's display name is added to whichever map was chosen.
            wordRightMap.put("userName", SessionHelper.getLoginSysUser(request).getName());
            mav.addObject("docRight", wordRightMap);
            return mav;
        } catch (Exception e) {
            // Any exception in the block, including one from the session lookup, is turned into an
            // "error" model entry with no "docRight"; no view name is set on either path.
            return mav.addObject("error", e.getMessage());
        }
    }

    /**
     * 获取印章列表
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/getWordSealList")
    @ResponseBody
    public String getWordSealList(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String userId = (String) request.getSession().getAttribute("userId");
        // The user id is appended without encoding, unlike templetId and wordSealId; a null id
        // becomes the literal text "null" in the path.
        String url = RestClientConfig.getRestHost("bpmengine")
                + BASE_REST_URL + "/getWordSealList/v1/" + userId;
        ResponseMsg<String> responseMsg = RestClient.doGet(url,new GenericType<ResponseMsg<String>>(){});
        if(responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        }else{
            log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
            return null;
        }
    }

    /**
     * 获得印章
     * @param wordSealId
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/getWordSeal")
    @ResponseBody
    public Object getWordSeal(String wordSealId) throws Exception {
        // Encoded as a single path segment, the same as templetId in getWordTemplet.
        String url = RestClientConfig.getRestHost("bpmengine")
               + BASE_REST_URL + "/getWordSeal/v1/" + UriUtils.encodePathSegment(wordSealId, "UTF-8");
        // A GET with no body; the seal image arrives as raw bytes.
        ResponseMsg<byte[]> responseMsg = RestClient.doGet(url,new GenericType<ResponseMsg<byte[]>>(){});
        if(responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        }else{
            log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
            // A failed lookup is logged and reported to the client as a null body.
            return null;
        }
	}

}
