/*
 * Serves the work handover pages and actions under /bpm/business/workhand by forwarding each
 * request to the bpm engine's REST service, then turning the reply into a view or a status map.
 * Every engine URL is built the same way: the host configured for "bpmengine", then
 * BASE_WORK_HAND_REST_URL, then an operation path ending in /v1. The edit, detail and popup pages
 * all post an id to workHandDetail/v1 and read back a pair holding the handover record and its
 * extension list. Update, delete, complete and reject post their payloads and look only at the
 * return code. A reply counts as successful only when its retCode is exactly the string "200".
 */
package ixrano.platform6.bpmreform.bpmbusiness.action;

import ixrano.platform6.api.application.SysApplicationAPI;
import ixrano.platform6.api.application.dto.SysApplication;
import ixrano.platform6.api.sysshirolog.utils.SecurityUtil;
import ixrano.platform6.api.thirdinterface.WorkHandDetailInterFace;
import ixrano.platform6.bpmclient.dto.sys.SysWorkHandExt;
import ixrano.platform6.bpmclient.dto.sys.WorkHandVo;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti1Bean;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.spring.SpringFactory;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value = "/bpm/business/workhand")
public class BpmWorkHandAction {

    static Logger logger = LoggerFactory.getLogger(BpmWorkHandAction.class);
    /**
     * Shared path prefix for every engine call in this controller; each handler appends its own
     * operation name and version suffix.
     */
    private static final String BASE_WORK_HAND_REST_URL = "/api/bpm/bpmengine/bpmreform/manage";
    /**
     * Used only by workDelegateManage, to read whether the current application is a portal.
     */
    @Autowired
    private SysApplicationAPI sysApplicationAPI;

    /**
     * 工作交接管理
     *
     * @param request Http请求
     * @return 页面
     * @throws Exception 异常
     */
    @RequestMapping(value = "/workDelegateManage", method = RequestMethod.GET)
    public ModelAndView workDelegateManage(HttpServletRequest request) throws Exception {
        ModelAndView mv = new ModelAndView();

        SysApplication sysApplication = sysApplicationAPI.getCurrentApplication();
        String isPortal = sysApplication.getIsPortal(); // 获取当前应用是否为门户
        String isSubApp = request.getParameter("isSubApp"); // 获取子应用标记

        // The bpmfixie view takes precedence whenever SecurityUtil.fixieBrowser$IE_67() returns
        // true, so isPortal and isSubApp are ignored in that case.
        if (SecurityUtil.fixieBrowser$IE_67()) {
            mv.setViewName("ixrano/platform6/bpmfixie/bpmbusiness/workhand/workDelegateManage");
        } else {
            // The portal variant needs isPortal "1" and an isSubApp that is not "1". For example,
            // isPortal "1" with isSubApp missing gives the portal page, isPortal "1" with isSubApp
            // "1" gives the plain page, and a null isPortal always gives the plain page.
            if ("1".equals(isPortal) && !"1".equals(isSubApp)) { // 当前不在子应用
                mv.setViewName("ixrano/platform6/bpmreform/bpmbusiness/workhand/workDelegateManagePortal");
            } else {
                mv.setViewName("ixrano/platform6/bpmreform/bpmbusiness/workhand/workDelegateManage");
            }
        }


        return mv;
    }

    /**
     * 跳转工作交接新增/修改页面
     *
     * @param request Http请求
     * @return 页面
     * @throws Exception 异常
     */
    @RequestMapping(value = "/toUpdate", method = RequestMethod.GET)
    public ModelAndView toUpdate(HttpServletRequest request) throws Exception {
        // id is whatever the request carries, possibly null, and is handed unchanged to
        // RestClient.doPost as the body.
        String id = request.getParameter("id");
        ModelAndView view = new ModelAndView();
        view.setViewName("ixrano/platform6/bpmreform/bpmbusiness/workhand/workHandUpdate");
        String url = RestClientConfig.getRestHost("bpmengine") + BASE_WORK_HAND_REST_URL + "/workHandDetail/v1";
        // The anonymous GenericType subclass keeps the nested generic type at runtime, so the
        // reply is read as a WorkHandVo in dto1 and a list of SysWorkHandExt in dto2.
        ResponseMsg<Muti2Bean<WorkHandVo,List<SysWorkHandExt>>> responseMsg = RestClient
            .doPost(url, id, new GenericType<ResponseMsg<Muti2Bean<WorkHandVo,List<SysWorkHandExt>>>>() {
            });
        if (responseMsg.getRetCode().equals("200")) {
            view.addObject("workHand", responseMsg.getResponseBody().getDto1());
            view.addObject("modelList", responseMsg.getResponseBody().getDto2());
            // hasExt is added only for a non-empty extension list, so the page sees it as absent,
            // never as "0", when there are no extensions.
            if (responseMsg.getResponseBody().getDto2() != null && responseMsg.getResponseBody().getDto2().size() > 0) {
                view.addObject("hasExt", "1");
            }
        } else {
            // On failure the page still renders; result=false is the only signal, and workHand and
            // modelList are absent from the model.
            logger.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            view.addObject("result", false);
        }

        return view;
    }

    /**
     * 保存或修改工作交接数据
     *
     * @param request Http请求
     * @return 页面
     */
    @RequestMapping("/updateWorkHand")
    public ModelAndView updateWorkHand(HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();
        try {
            // Any exception from parsing dataVo, from the modules JSON or from the engine call is
            // caught at the end and reported through the model instead of failing the request.
            WorkHandVo workhandVo = JsonHelper.getInstance().readValue(request.getParameter("dataVo"),
                new TypeReference<WorkHandVo>() {
                });
            String modules = request.getParameter("modules");
            // Starts as an empty list, so a null or empty modules parameter still sends an empty
            // list as the second half of the pair.
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();

            if(modules != null && !modules.equals("")){
                list = JsonHelper.getInstance().readValue(modules, new TypeReference<List<Map<String, String>>>() {
                });
            }

            // The engine receives the VO and the module maps together as one two-part bean.
            Muti2Bean<WorkHandVo, List<Map<String, String>>> args = new Muti2Bean<WorkHandVo, List<Map<String, String>>>(workhandVo, list);

            String url = RestClientConfig.getRestHost("bpmengine") + BASE_WORK_HAND_REST_URL + "/updateWorkHand/v1";
            ResponseMsg<String> responseMsg = RestClient
                .doPost(url, args, new GenericType<ResponseMsg<String>>() {
                });
            // A non-200 reply is logged and rethrown with the engine's errorDesc, so it ends in
            // the same catch block as parse errors.
            if (!responseMsg.getRetCode().equals("200")) {
                logger.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
                throw new Exception(responseMsg.getErrorDesc());
            }
            mav.addObject("success", true);
        } catch (Exception e) {
            // The model holds either success=true or error with the exception message; success is
            // added only after every step before it has completed.
            mav.addObject("error", e.getMessage());
        }
        return mav;
    }

    /**
     * 删除工作交接
     *
     * @param workhandIds 待删除交接的id数组拼接的字符串
     * @param request     请求对象
     * @return 删除交接成功与否的消息
     * @throws Exception 异常
     */
    @RequestMapping(value = "/deleteSysWorkHand", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> deleteSysWorkHandPass(@RequestParam String workhandIds, HttpServletRequest request) throws Exception {
        // status starts at 0 and becomes -1 only when retCode is not "200"; the engine's error
        // description is not copied into the result.
        Map<String, Object> ret = Maps.newHashMap();
        ret.put("status", 0);
        // The joined id string is sent whole, wrapped in a one-part bean; it is not split here.
        Muti1Bean<String> oneBean = new Muti1Bean<String>(workhandIds);

        String url = RestClientConfig.getRestHost("bpmengine") + BASE_WORK_HAND_REST_URL + "/deleteSysWorkHand/v1";
        ResponseMsg<Void> responseMsg = RestClient
            .doPost(url, oneBean, new GenericType<ResponseMsg<Void>>() {
            });
        if (!responseMsg.getRetCode().equals("200")) {
            ret.put("status", -1);
        }
        return ret;
    }

    /**
     * 执行工作交接
     *
     * @param workhandIds 待执行交接的id数组拼接的字符串
     * @param request     请求对象
     * @return 执行交接的消息
     * @throws Exception 异常
     */
    @RequestMapping(value = "/completeSysWorkHand", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> completeSysWorkHand(@RequestParam String workhandIds, HttpServletRequest request) throws Exception {
        Map<String, Object> ret = Maps.newHashMap();
        ret.put("status", 0);
        // Same request shape and status contract as deletion; only the operation path differs.
        Muti1Bean<String> oneBean = new Muti1Bean<String>(workhandIds);

        String url = RestClientConfig.getRestHost("bpmengine") + BASE_WORK_HAND_REST_URL + "/completeSysWorkHand/v1";
        ResponseMsg<Void> responseMsg = RestClient
            .doPost(url, oneBean, new GenericType<ResponseMsg<Void>>() {
            });
        if (!responseMsg.getRetCode().equals("200")) {
            ret.put("status", -1);
        }
        return ret;
    }

    /**
     * 退回工作交接
     *
     * @param workhandIds 待退回交接的id数组拼接的字符串
     * @param request     请求对象
     * @return 退回交接的消息
     * @throws Exception 异常
     */
    @RequestMapping(value = "/rejectWorkhand", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> rejectWorkhand(@RequestParam String workhandIds, HttpServletRequest request) throws Exception {
        Map<String, Object> ret = Maps.newHashMap();
        ret.put("status", 0);
        // Same request shape and status contract as deletion and completion; only the operation
        // path differs.
        Muti1Bean<String> oneBean = new Muti1Bean<String>(workhandIds);

        String url = RestClientConfig.getRestHost("bpmengine") + BASE_WORK_HAND_REST_URL + "/rejectWorkhand/v1";
        ResponseMsg<Void> responseMsg = RestClient
            .doPost(url, oneBean, new GenericType<ResponseMsg<Void>>() {
            });
        if (!responseMsg.getRetCode().equals("200")) {
            ret.put("status", -1);
        }
        return ret;
    }

    /**
     * 显示工作交接详细
     *
     * @param request Http请求
     * @return 页面
     * @throws Exception 异常
     */
    @RequestMapping(value = "/workHandDetail", method = RequestMethod.GET)
    public ModelAndView showWorkhand(HttpServletRequest request) throws Exception {

        // 存在自定义实现时交由第一个实现处理
        Collection<WorkHandDetailInterFace> workHandDetailInterFaces = SpringFactory.getApplicationContext().getBeansOfType(WorkHandDetailInterFace.class).values();
        // The return inside the loop means at most one implementation runs, whichever
        // getBeansOfType yields first; when any such bean exists, nothing below is reached.
        for (Iterator iterator = workHandDetailInterFaces.iterator(); iterator.hasNext(); ) {
            WorkHandDetailInterFace workHandDetailInterFace = (WorkHandDetailInterFace) iterator.next();
            return workHandDetailInterFace.execute(request);
        }

        // Default path, reached only when no WorkHandDetailInterFace bean is registered; unlike
        // toUpdate it never sets hasExt.
        String id = request.getParameter("id");
        ModelAndView view = new ModelAndView();
        view.setViewName("ixrano/platform6/bpmreform/bpmbusiness/workhand/workHandDetail");
        String url = RestClientConfig.getRestHost("bpmengine") + BASE_WORK_HAND_REST_URL + "/workHandDetail/v1";
        ResponseMsg<Muti2Bean<WorkHandVo,List<SysWorkHandExt>>> responseMsg = RestClient
            .doPost(url, id, new GenericType<ResponseMsg<Muti2Bean<WorkHandVo,List<SysWorkHandExt>>>>() {
            });
        if (responseMsg.getRetCode().equals("200")) {
            view.addObject("workHand", responseMsg.getResponseBody().getDto1());
            view.addObject("modelList", responseMsg.getResponseBody().getDto2());
        } else {
            logger.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            view.addObject("result", false);
        }

        return view;
    }


    /**
     * 工作交接--委托历史浮动页（针对IE6/7）
     *
     * @param request Http请求
     * @return 浮动面板
     * @throws Exception 异常
     */
    @RequestMapping(value = "/workHandDetailPage", method = RequestMethod.GET)
    public ModelAndView showWorkhandPage(HttpServletRequest request) throws Exception {
        String id = request.getParameter("id");
        ModelAndView view = new ModelAndView();
        // Always renders the bpmfixie popup view, with the same detail fetch and failure handling
        // as showWorkhand but no custom-implementation lookup.
        view.setViewName("ixrano/platform6/bpmfixie/bpmbusiness/workhand/workHandDetailPage");
        String url = RestClientConfig.getRestHost("bpmengine") + BASE_WORK_HAND_REST_URL + "/workHandDetail/v1";
        ResponseMsg<Muti2Bean<WorkHandVo,List<SysWorkHandExt>>> responseMsg = RestClient
            .doPost(url, id, new GenericType<ResponseMsg<Muti2Bean<WorkHandVo,List<SysWorkHandExt>>>>() {
            });
        if (responseMsg.getRetCode().equals("200")) {
            view.addObject("workHand", responseMsg.getResponseBody().getDto1());
            view.addObject("modelList", responseMsg.getResponseBody().getDto2());
        } else {
            logger.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            view.addObject("result", false);
        }

        return view;
    }
}
