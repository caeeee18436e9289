/*
 * Spring MVC controller for work handover: it reads the logged-in user from the session attribute
 * "userId", forwards list, create, cancel, check, delete and transfer requests as JSON to the
 * bpmengine REST host, and turns the replies into views or maps. Every remote call builds its URL
 * from RestClientConfig.getRestHost("bpmengine") plus a base path, and only treats retCode "200"
 * as success. On any other code it logs the URL and error and falls back to null, empty or false
 * values. The two paged list handlers each delegate to a private helper that does the remote
 * query. getTodoList is the only handler that uses the injected task service instead of REST.
 */
package ixrano.platform6.bpmclient.workhand.action;

import ixrano.platform6.bpmclient.dto.sys.SysWorkHandExt;
import ixrano.platform6.bpmclient.dto.sys.WorkHandTaskVo;
import ixrano.platform6.bpmclient.dto.sys.WorkHandVo;
import ixrano.platform6.bpmreform.bpmtask.dto.TaskInfo;
import ixrano.platform6.bpmreform.bpmtask.service.BpmTaskService;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.Muti4Bean;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import com.fasterxml.jackson.core.type.TypeReference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;

/**
 * 工作接管
 *
 */
@Controller
@RequestMapping("/bpm/clientbpmWorkHandAction")
public class WorkHandAction {
    /**
     * Shared by every handler; each failed remote call logs its URL together with the server's
     * error description here.
     */
    private static Logger log = LoggerFactory.getLogger(WorkHandAction .class);
    //工作接管
    public static final String BASE_REST_URL = "/api/platform6/bpmengine/WorkHand";
    /**
     * Used only by getRmap2's searchWorkHandByPage call; every other remote call uses
     * BASE_REST_URL.
     */
    public static final String REFORM_REST_URL = "/api/bpm/bpmengine/reform";

    /**
     * Used only by getTodoList, which queries tasks in-process rather than through the REST host.
     */
    @Resource
    private BpmTaskService bpmTaskService;

    /**
     * 转向工作接管页面
     * @param request
     * @return
     */
    @RequestMapping(value = "/toWorkHandManger")
    public ModelAndView toSysMenuManager(HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();
        // Only the view name is set and no model data is added; the page is expected to load its
        // data through the list handlers below.
        mav.setViewName("ixrano/platform6/bpmclient/workhand/workhandlist");
        return mav;
    }

    @InitBinder
    public void initBinder(ServletRequestDataBinder binder) {
        // Date parameters bound for this controller must use yyyy-MM-dd; with allowEmpty true, an
        // empty string binds as null instead of failing.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        binder.registerCustomEditor(Date.class,new CustomDateEditor(dateFormat, true));
    }
    /**
     * 转向工作接管添加页面
     * @return
     */
    @RequestMapping(value = "/addWorkHand")
    public ModelAndView addWorkHand() {
        ModelAndView mav = new ModelAndView();
        // The request comes from RequestContextHolder because this handler takes no request
        // parameter; the user id is the session attribute "userId".
        HttpServletRequest req = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        String userId = (String)req.getSession().getAttribute("userId");
        // The language code is fixed, so the server always returns zh_CN text.
        String languageCode = "zh_CN";
        WorkHandVo workHandVo = null;

        String url = RestClientConfig.getRestHost("bpmengine")+ BASE_REST_URL+"/getWorkHandVoByUserId/v1/"+userId+"/"+languageCode;
        ResponseMsg<WorkHandVo > responseMsg = RestClient.doGet(url,new GenericType<ResponseMsg<WorkHandVo >>() {});
        // When the code is not "200", the model gets workHand as null. No view name is set here,
        // so Spring derives one from the request path.
        if(responseMsg.getRetCode().equals("200")){
            workHandVo = responseMsg.getResponseBody();
        }else{
            log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
        }
        mav.addObject("workHand", workHandVo);
        return mav;
    }

    /**
     * 保存实体方法
     * 前台传dataVo工作接管的信息对象，modules选中的权限信息列表
     * @param request
     * @return
     */
    @RequestMapping(value = "/doWorkHand")
    public ModelAndView saveWorkHand(HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();

        try {
            // dataVo must be JSON for a WorkHandVo; a parse failure is caught below and its
            // message returned under "error".
            WorkHandVo workhandVo = JsonHelper.getInstance().readValue(request.getParameter("dataVo"),new TypeReference<WorkHandVo>(){});
            String modules = request.getParameter("modules");
            List<Map<String,String>> list = new ArrayList<Map<String,String>>();
            //解析list信息
            if(modules != null && !modules.equals("")) {
                list = JsonHelper.getInstance().readValue(modules,new TypeReference<List<Map<String,String>>>(){});
            }

            // The record and its module list travel as one POST body, with the record first.
            Muti2Bean<WorkHandVo, List<Map<String, String>>> args = new Muti2Bean<>(workhandVo, list);
            String url = RestClientConfig.getRestHost("bpmengine")+ BASE_REST_URL+"/insertSysWorkHandByVo/v1";
            ResponseMsg<String> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<String>>() {});
            // A non-200 reply is turned into an exception so the single catch block reports it;
            // "success" is only added when parsing and the remote call both succeed.
            if(!responseMsg.getRetCode().equals("200")) {
                log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
                throw new Exception(responseMsg.getErrorDesc());
            }
            mav.addObject("success", true);
        } catch (Exception e) {
            mav.addObject("error", e.getMessage());
        }

        return mav;
    }

    /**
     * @Description: 获取所有的工作接管管理列表
     * @return ModelAndView
     */
    @RequestMapping(value = "/getSysWorkHandListByPage")
    public ModelAndView getSysWorkHandListByPage(HttpServletRequest request) throws Exception {
        // getRmap returns an empty map when the remote call fails, so total is then null and rows
        // becomes an empty list.
        Map<String, Object> rmap = this.getRmap(request);
        ModelAndView mav = new ModelAndView();
        mav.addObject("total", rmap.get("total"));
        Object dataList = rmap.get("dataList");
        // A null dataList is replaced with an empty list, so the caller always receives a list
        // under rows.
        dataList = (dataList == null) ? new ArrayList() : dataList;
        mav.addObject("rows", dataList);
        return mav;
    }
    @RequestMapping(value = "/getSysWorkHandListByPage2")
    public ModelAndView getSysWorkHandListByPage2(PageParameter pageParameter,HttpServletRequest request) throws Exception {
        Map<String, Object> rmap = this.getRmap2(pageParameter,request);
        ModelAndView mav = new ModelAndView();
        // In this variant "records" holds the item count and "total" is overwritten below with the
        // page count.
        mav.addObject("records", rmap.get("total"));
        Object dataList = rmap.get("dataList");
        dataList = (dataList == null) ? new ArrayList() : dataList;
        mav.addObject("rows", dataList);
        if(rmap.get("total") != null){
            // total and pageSize may come back as Integer or Long, so they are converted through
            // their string form.
            long totalCount = Integer.parseInt(rmap.get("total")+"");
            long pageSize = Integer.parseInt(rmap.get("pageSize")+"");
            // Ceiling division gives the number of pages: 25 records with pageSize 10 gives
            // (25+9)/10 = 3, and 0 records gives 0.
            long totalPage = (totalCount + (pageSize - 1)) / pageSize;
            mav.addObject("total", totalPage);
        }
        return mav;
    }
    private Map<String, Object> getRmap(HttpServletRequest request) {
        // Both naming styles are accepted: pageNo/pageSize win, and page/rows are read only when
        // the first name is missing.
        String page = request.getParameter("pageNo");
        if(null ==page ){
            page = request.getParameter("page");
        }
        String rows = request.getParameter("pageSize");
        // 排序字段
        String sord = ServletRequestUtils.getStringParameter(request, "sord", "");
        String sidx = ServletRequestUtils.getStringParameter(request, "sidx", "");
        if(null ==rows ){
            rows = request.getParameter("rows");
        }
        String queryType = request.getParameter("queryType");
        // A missing page or "0" falls back to page 1, and a missing rows value or "0" falls back
        // to 10; a non-numeric value throws NumberFormatException out of the handler.
        int pageNo = Integer.parseInt(page != null && !"0".equals(page) ? page : "1");
        int pageSize = Integer.parseInt(rows != null && !"0".equals(rows) ? rows : "10");

        Map<String, Object> pageFrom = new HashMap<>();
        pageFrom.put("pageSize", pageSize);
        pageFrom.put("pageNo", pageNo);
        pageFrom.put("languageCode", "zh_CN");
        // The sort column and direction are passed through as given, and are empty strings when
        // absent.
        pageFrom.put("oderby", sidx);
        pageFrom.put("sord", sord);

        // A missing session user becomes an empty string, so the owner or receiver filter below
        // always carries a value.
        HttpServletRequest req = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        String userId =  (String)req.getSession().getAttribute("userId");
        userId = userId == null ? "" : userId;

        Map<String, Object> parameter = new HashMap<String, Object>();
        // queryType "2" lists the handovers where the user is the receiver; any other value,
        // including none, lists the handovers the user owns.
        if("2".equals(queryType)){
            parameter.put("filter_EQ_receptUserId", userId);
        }else{
            parameter.put("filter_EQ_workOwnerId", userId);
        }
        String validFlag = request.getParameter("filter_EQ_validFlag");
        // Blank filters are stored as explicit nulls, so every filter key is always present and
        // the server sees null rather than whitespace.
        validFlag = (validFlag != null && validFlag.trim().length() > 0) ?  validFlag : null;
        parameter.put("filter_EQ_validFlag", validFlag);
        // The date bounds are sent as the raw request strings and are not parsed or checked here.
        String handEffectiveDateStart = request.getParameter("filter_GE_handEffectiveDate");
        if(null != handEffectiveDateStart && handEffectiveDateStart.length() > 0) {
            parameter.put("filter_GE_handEffectiveDate", handEffectiveDateStart);
        } else {
            parameter.put("filter_GE_handEffectiveDate", null);
        }
        String handEffectiveDateEnd = request.getParameter("filter_LE_handEffectiveDate");
        if(null != handEffectiveDateEnd && handEffectiveDateEnd.length() > 0) {
            parameter.put("filter_LE_handEffectiveDate", handEffectiveDateEnd);
        } else {
            parameter.put("filter_LE_handEffectiveDate", null);
        }

        Map<String, Object> rmap = new HashMap<String, Object>();
        Muti2Bean<Map<String, Object>,Map<String, Object>> mb = new Muti2Bean<>(pageFrom,parameter);
        String url = RestClientConfig.getRestHost("bpmengine")+ BASE_REST_URL+"/getSysWorkHandListByPage/v1";
        ResponseMsg<Map<String, Object>> responseMsg = RestClient.doPost(url, mb, new GenericType<ResponseMsg<Map<String, Object>>>() {});
        // On success, the server's map is returned with the request's pageSize and pageNo added;
        // on failure an empty map is returned.
        if(responseMsg.getRetCode().equals("200")) {
            rmap = responseMsg.getResponseBody();
            rmap.put("pageSize", pageSize);
            rmap.put("pageNo", pageNo);
        }else{
            log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
        }
        return rmap;
    }
    private Map<String, Object> getRmap2(PageParameter pageParameter, HttpServletRequest request) {
        // The search VO is attached before it is filled in; the owner or receiver id is set on
        // this same object further down.
        QueryReqBean<WorkHandVo> queryReqBean = new QueryReqBean<>();
        WorkHandVo queryWorkHandVo = new WorkHandVo();
        queryReqBean.setSearchParams(queryWorkHandVo);
        queryReqBean.setPageParameter(pageParameter);

        String sord = ServletRequestUtils.getStringParameter(request, "sord", "");
        String sidx = ServletRequestUtils.getStringParameter(request, "sidx", "");
        String oderby = "";
        // Sorting is added only when both sidx and sord are non-empty and ComUtil.getColumn maps
        // sidx to a column. The direction is limited to desc or asc: sord "DESC" gives " <column>
        // desc", and any other sord, such as "up", gives asc.
        if(sidx != null && sord != null &&!sord.equals("") && !sidx.equals("")){
            String cloumnName = ComUtil.getColumn(WorkHandVo.class, sidx);
            if(cloumnName != null){
                oderby += " " + cloumnName + " " + ("desc".equalsIgnoreCase(sord) ? "desc" : "asc");
            }
        }

        String queryType = request.getParameter("queryType");
        HttpServletRequest req = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        String userId =  (String)req.getSession().getAttribute("userId");
        userId = userId == null ? "" : userId;

        Map<String, Object> parameter = new HashMap<String, Object>();
        // Same queryType rule as getRmap: "2" searches by receiver and anything else searches by
        // owner.
        if("2".equals(queryType)){
            queryWorkHandVo.setReceptUserId(userId);
        }else{
            queryWorkHandVo.setWorkOwnerId(userId);
        }
        Map<String, Object> rmap = new HashMap<String, Object>();
        Muti2Bean<QueryReqBean<WorkHandVo>,String> args = new Muti2Bean<>(queryReqBean,oderby);
        String url = RestClientConfig.getRestHost("bpmengine")+ REFORM_REST_URL+"/searchWorkHandByPage/v1";
        ResponseMsg<QueryRespBean<WorkHandVo>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<QueryRespBean<WorkHandVo>>>() {});
        if(responseMsg.getRetCode().equals("200")) {
            QueryRespBean<WorkHandVo> result =  responseMsg.getResponseBody();
            // The paging values are taken from the server's returned PageParameter, so the page
            // count in getSysWorkHandListByPage2 reflects the paging the server actually used.
            List<WorkHandVo> workHandVoList = result.getResult();
            rmap.put("dataList", workHandVoList);
            rmap.put("pageSize", result.getPageParameter().getRows());
            rmap.put("pageNo", result.getPageParameter().getPage());
            rmap.put("total", result.getPageParameter().getTotalCount());
        }else{
            log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
        }
        return rmap;

    }

    /**
     * 取得用户待办任务列表
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/getWorkHandTask")
    public ModelAndView getWorkHandTask() throws Exception {
        HttpServletRequest req = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        // The owner is always the session user; no request parameter can select another user here.
        String workOwnerId =(String)req.getSession().getAttribute("userId");
        ModelAndView mav = new ModelAndView();
        List<WorkHandTaskVo> rows =null;
        String url = RestClientConfig.getRestHost("bpmengine")+ BASE_REST_URL+"/getWorkHandTaskList/v1/"+workOwnerId;
        ResponseMsg<List<WorkHandTaskVo>> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<List<WorkHandTaskVo>>>() {});
        if(responseMsg.getRetCode().equals("200")) {
            rows =  responseMsg.getResponseBody();

        }else{
            log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
        }
        // rows is null when the call fails, so the client gets no list rather than an empty one.
        mav.addObject("rows", rows);
        return mav;
    }

    /**
     * @Description: 根据主键删除工作接管信息
     * @param id
     * @return ModelAndView
     */
    @RequestMapping(value = "/cancelWorkHand")
    public ModelAndView cancelWorkHand(String id) throws Exception {
        ModelAndView mav = new ModelAndView();
        String url = RestClientConfig.getRestHost("bpmengine")+ BASE_REST_URL+"/cancelWorkHand/v1";
        // The id is posted as the whole request body rather than as a named field.
        ResponseMsg<Void> responseMsg = RestClient.doPost(url, id, new GenericType<ResponseMsg<Void>>() {});
        if(responseMsg.getRetCode().equals("200")) {
            mav.addObject("success", true);
        }else{
            log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
            mav.addObject("error", responseMsg.getErrorDesc());
        }
        return mav;
    }

    /**
     * @Description: 检查是否能建立工作接管
     * @return Map<String,Object>
     */
    @RequestMapping(value = "/checkBeforeWorkHand")
    public Map<String,Object> checkBeforeWorkHand() {
        // Result codes: "0" is the default, "e" means no session user, and "1" means the server
        // returned an existing handover for the user. An empty-string user id stays "0" without
        // any remote call.
        String flag = "0";

        HttpServletRequest req = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        String workOwnerId = (String)req.getSession().getAttribute("userId");
        if(null == workOwnerId) {
            flag = "e";
        }

        if(workOwnerId != null && !"".equals(workOwnerId)) {
            //判断该用户下是否存在工作接管
            WorkHandVo workHandVo = null;
            String url = RestClientConfig.getRestHost("bpmengine")+ BASE_REST_URL+"/getSysWorkHandByUserId/v1/"+workOwnerId;
            ResponseMsg<WorkHandVo> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<WorkHandVo>>() {});
            if(responseMsg.getRetCode().equals("200")) {
                workHandVo =  responseMsg.getResponseBody();
            }else{
                log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
            }
            // A failed call and a null body both leave the flag at "0".
            if(workHandVo != null) {
                flag = "1";
            }
        }
        Map<String,Object> map = new HashMap<>();
        map.put("checkResult", flag);
        return map;
    }

    /**
     * 批量删除工作接管任务
     * @param request
     * @return Map<String,Object>
     */
    @RequestMapping(value = "/deleteSysWorkHandPass")
    public Map<String,Object> deleteSysWorkHandPass(HttpServletRequest request) throws Exception {
        // 处理结果标记
        String flag = "0";
        // The parameter request and the RequestContextHolder request are both read: deleteRows
        // comes from the parameter and the user id from the session.
        HttpServletRequest req = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        String deleteRows = request.getParameter("deleteRows");
        String workOwnerId = (String)req.getSession().getAttribute("userId");

        List<WorkHandTaskVo> deleteCol = new ArrayList<WorkHandTaskVo>();
        if(null != deleteRows && deleteRows.trim().length() > 0){
            // deleteRows is comma-separated, and each entry is dbid@@assignee@@processInstanceId.
            // For example, "t1@@u1@@p1,t2@@u2@@p2" yields two task objects.
            String[] deleteRowsArr = deleteRows.split(",");
            for(String deleteRow : deleteRowsArr){
                String[] dbidAssigneeArr = deleteRow.split("@@");
                WorkHandTaskVo workHandTaskVo = new WorkHandTaskVo();
                workHandTaskVo.setDbid(dbidAssigneeArr[0]);
                workHandTaskVo.setAssignee(dbidAssigneeArr[1]);
                workHandTaskVo.setProcessInstanceId(dbidAssigneeArr[2]);
                deleteCol.add(workHandTaskVo);
            }
        }else{
            // A blank deleteRows sends null rather than an empty list to the server.
            deleteCol = null;
        }
        // Without a session user nothing is sent and the result stays "0"; it becomes "1" only on
        // a 200 reply.
        if(workOwnerId != null && !"".equals(workOwnerId)) {
            // 打包
            Muti2Bean<List<WorkHandTaskVo>, String> mb = new Muti2Bean<>(deleteCol,workOwnerId);
            String url = RestClientConfig.getRestHost("bpmengine")+ BASE_REST_URL+"/deleteSysWorkHandPass01/v1";
            ResponseMsg<String> responseMsg = RestClient.doPost(url, mb, new GenericType<ResponseMsg<String>>() {});
            if(!responseMsg.getRetCode().equals("200")) {
                log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
            }else{
                flag = "1";
            }
        }
        Map<String,Object> retMap = new HashMap<>();
        retMap.put("result",flag);
        return retMap;
    }

    /**
     * 转移单个或多个任务
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/transferTask")
    public Map<String,Object> transferTask(HttpServletRequest request) throws Exception {
        String taskRows = request.getParameter("taskRows");
        String fromUserId = request.getParameter("fromUserId");
        String toUserId = request.getParameter("toUserId");
        List<WorkHandTaskVo> workHandTaskVos = new ArrayList <>();
        if (null != taskRows && taskRows.trim().length() > 0) {
            // taskRows uses the same comma and @@ format as deleteRows, but with only
            // dbid@@processInstanceId. A blank value posts an empty list.
            String[] taskRowsArr = taskRows.split(",");
            for (String taskRow : taskRowsArr) {
                String[] arr = taskRow.split("@@");
                WorkHandTaskVo workHandTaskVo = new WorkHandTaskVo();
                workHandTaskVo.setDbid(arr[0]);
                workHandTaskVo.setProcessInstanceId(arr[1]);
                workHandTaskVos.add(workHandTaskVo);
            }
        }
        Map<String,Object> retMap = new HashMap<>();
        // The source and target users come from request parameters, not the session; result is
        // true only on a 200 reply.
        Muti3Bean<List<WorkHandTaskVo>, String, String> mb = new Muti3Bean<>(workHandTaskVos,fromUserId,toUserId);
        String url = RestClientConfig.getRestHost("bpmengine")+ BASE_REST_URL+"/transferTask/v1";
        ResponseMsg<String> responseMsg = RestClient.doPost(url, mb, new GenericType<ResponseMsg<String>>() {});
        if(responseMsg.getRetCode().equals("200")) {
            retMap.put("result",true);
        }else{
            log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
            retMap.put("result",false);
        }
        return retMap;
    }

    /**
     * 按照流程全部转出任务
     *（没有选择具体的任务进行操作）
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/transferAllTask")
    public Map<String,Object> transferAllTask(HttpServletRequest request) throws Exception {
        String fromUserId = request.getParameter("fromUserId");
        String toUserId = request.getParameter("toUserId");
        String workHandType = request.getParameter("workHandType");
        String workHandData = request.getParameter("workHandData");
        Map<String,Object> retMap = new HashMap<>();
        // The four raw parameters are packed in order, and missing ones are sent as null; no task
        // list is involved.
        Muti4Bean<String,String,String,String> mb = new Muti4Bean<>(fromUserId,toUserId,workHandType,workHandData);
        String url = RestClientConfig.getRestHost("bpmengine")+ BASE_REST_URL+"/transferAllTask/v1";
        ResponseMsg<String> responseMsg = RestClient.doPost(url, mb, new GenericType<ResponseMsg<String>>() {});
        if(responseMsg.getRetCode().equals("200")) {
            retMap.put("result",true);
        }else{
            log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
            retMap.put("result",false);
        }
        return retMap;
    }


    /**
     * 显示相应的工作接管信息
     * @param request
     * @return ModelAndView
     * @throws Exception
     */
    @RequestMapping(value = "/showWorkhand", method = RequestMethod.GET)
    public ModelAndView showWorkhand(HttpServletRequest request) throws Exception {
        String id = request.getParameter("id");
        ModelAndView view = new ModelAndView();
        view.setViewName("ixrano/platform6/bpmclient/workhand/workhandView");
        String url = RestClientConfig.getRestHost("bpmengine")+BASE_REST_URL+"/showWorkhand/v1";
        // The id is posted as the body, and a successful reply pairs the handover record (dto1)
        // with its SysWorkHandExt list (dto2).
        ResponseMsg<Muti2Bean<WorkHandVo,List<SysWorkHandExt>>> responseMsg = RestClient.doPost(url,id,new GenericType<ResponseMsg<Muti2Bean<WorkHandVo, List<SysWorkHandExt>>>>() {});
        if(responseMsg.getRetCode().equals("200")) {
            view.addObject("workHand", responseMsg.getResponseBody().getDto1());
            view.addObject("modelList",  responseMsg.getResponseBody().getDto2());
        }else{
            log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
            // On failure the same view still renders, with result false and no workHand or
            // modelList.
            view.addObject("result",false);
        }

        return view;
    }

    /**
     * 根据流程key分页查询指定用户的待办
     * @param pageParameter 分页参数
     * @param request 请求，含pdKeys流程key值和userId用户信息
     * @return
     */
    @RequestMapping("/getTodoList")
    @ResponseBody
    public Map<String, Object> getTodoList(PageParameter pageParameter,HttpServletRequest request) throws Exception {
        // The user comes from a request parameter, not the session, so the caller chooses whose
        // tasks are listed.
        String userId = request.getParameter("userId");//用户的userId信息
        String pdKeys = ServletRequestUtils.getStringParameter(request, "pdKeys", "");
        HashMap<String, Object> map = new HashMap<String, Object>();

        QueryReqBean<TaskInfo> queryReqBean = new QueryReqBean<>();
        queryReqBean.setPageParameter(pageParameter);
        TaskInfo searchTaskInfo=new TaskInfo();
        // pdKeys defaults to an empty string; the task type and finished filters are fixed values
        // passed unchanged to the search.
        searchTaskInfo.setPdKey(pdKeys);
        searchTaskInfo.setTaskType("0");
        searchTaskInfo.setTaskFinished("0");
        //按请求中的userId查询待办
        searchTaskInfo.setAssignee(userId);
        //设置待搜索的参数等信息
        queryReqBean.setSearchParams(searchTaskInfo);
        try {
            // This calls the in-process service with an empty second argument; the raw
            // QueryRespBean exposes its paging data and result list.
            QueryRespBean result = bpmTaskService.searchHistTaskByPage(queryReqBean,"");
            long totalCount = result.getPageParameter().getTotalCount();
            long pageSize = Integer.parseInt(pageParameter.getRows()+"");
            // Ceiling division gives the page count: 21 records with 10 rows per page gives
            // (21+9)/10 = 3.
            long totalPage = (totalCount + (pageSize - 1)) / pageSize;
            map.put("records", result.getPageParameter().getTotalCount());
            map.put("page", pageParameter.getPage());
            map.put("total", totalPage);
            map.put("rows", result.getResult());
            return map;
        }catch (Exception ex){
            ex.printStackTrace();
            map.put("error", ex.getMessage());
        }
        return map;
    }

}
