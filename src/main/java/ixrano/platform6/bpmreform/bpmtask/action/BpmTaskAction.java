/*
 * Serves the task management page and the JSON for its grids, for history tasks and for focused
 * tasks, each limited to tasks assigned to the logged-in user. Each search turns request
 * parameters into a TaskInfo filter and an order-by fragment, then hands both to BpmTaskService
 * together with the page parameters. It fills in each row's assignee name through SysUserAPI and
 * shapes the result as a jqGrid map; the keys depend on whether SecurityUtil reports an IE6/7
 * compatibility browser. On first load the history search also returns read and to-do counts.
 */
package ixrano.platform6.bpmreform.bpmtask.action;

import ixrano.platform6.api.application.SysApplicationAPI;
import ixrano.platform6.api.application.dto.SysApplication;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysshirolog.utils.SecurityUtil;
import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.bpmreform.bpmtask.dto.TaskInfo;
import ixrano.platform6.bpmreform.bpmtask.service.BpmTaskService;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;

import com.fasterxml.jackson.core.type.TypeReference;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * <p> 任务业务Controller类</p>
 */
@Controller
@RequestMapping("/bpm/task")
public class BpmTaskAction {

    /**
     * Backs every task query and count in this controller; both searches go through it.
     */
    @Autowired
    private BpmTaskService bpmTaskService;

    /**
     * 加载SysUser对象的 API 接口
     */
    @Autowired
    private SysUserAPI sysUserAPI;

    /**
     * 加载SysApplication对象的 API 接口
     */
    @Autowired
    private SysApplicationAPI sysApplicationAPI;

    /**
     * 加载任务表访问网页
     *
     * @return view
     */
    @RequestMapping(value = "/bpmTaskManage", method = RequestMethod.GET)
    public ModelAndView bpmTaskManage(HttpServletRequest request) throws Exception {
        // One of three views is chosen: the portal main-app view, the normal view, or a separate
        // view under bpmfixie for IE6/7 compatibility mode.
        ModelAndView mv = new ModelAndView();
        //获取主子应用状态
        SysApplication sysApplication = sysApplicationAPI.getCurrentApplication();
        String isPortal = sysApplication.getIsPortal();
        // isSubApp comes from the request, so a portal application opened as a sub-application
        // still gets the normal view; for example, isPortal "1" with isSubApp "1" leads to
        // bpmTaskManage.
        String isSubApp = request.getParameter("isSubApp");
        if (!SecurityUtil.fixieBrowser$IE_67()) {
            // 非兼容模式
            // isPortal为1，且isSubapp不为1，是主应用
            if ("1".equals(isPortal) && !"1".equals(isSubApp)) {
                mv.setViewName("ixrano/platform6/bpmreform/bpmtask/bpmTaskManagePortal");
            } else {
                mv.setViewName("ixrano/platform6/bpmreform/bpmtask/bpmTaskManage");
            }
        } else {
            // IE6 或 IE7 兼容模式
            mv.setViewName("ixrano/platform6/bpmfixie/bpmtask/bpmTaskManage");
        }
        return mv;
    }

    /**
     * 根据条件模糊查询结果分页显示（参数：页数，表单分类,排序字段）
     *
     * @param pageParameter 分页参数 page rows
     * @return 分页显示列表
     * @throws Exception
     */
    @RequestMapping("/searchHistTaskByPage")
    @ResponseBody
    public Map<String, Object> searchHistTaskByPage(PageParameter pageParameter,
                                                    HttpServletRequest request) throws Exception {
        // The incoming page parameters are passed through as they are; the total count is later
        // read from the page parameter of the result, not from this one.
        QueryReqBean<TaskInfo> queryReqBean = new QueryReqBean<TaskInfo>();
        queryReqBean.setPageParameter(pageParameter);
        Map<String, Object> map = new HashMap<String, Object>();
        // 标识是否第一次初始化
        String isInit = ServletRequestUtils.getStringParameter(request, "isInit", "");
        String nodeId = ServletRequestUtils.getStringParameter(request, "nodeId", "");
        String nodeType = ServletRequestUtils.getStringParameter(request, "nodeType", "");
        String pdId = ServletRequestUtils.getStringParameter(request, "pdId", "");
        String pdKey = "";
        // For a node of type "uFlow" the id in pdId is treated as a process definition key. It is
        // moved to pdKey and pdId is cleared, so the filter carries a key and no id.
        if ("uFlow".equals(nodeType)) {
            pdKey = pdId;
            pdId = "";
        }
        String taskType = ServletRequestUtils.getStringParameter(request, "taskType", "");
        String taskFinished = ServletRequestUtils.getStringParameter(request, "taskFinished", "");
        //priority为高级查询区的紧急程度
        String priority = ServletRequestUtils.getStringParameter(request, "priority", "");

        String acceptDateBegin = ServletRequestUtils.getStringParameter(request, "acceptDateBegin", "");
        String acceptDateEnd = ServletRequestUtils.getStringParameter(request, "acceptDateEnd", "");

        // 查询参数
        String json = ServletRequestUtils.getStringParameter(request, "searchParam", "");
        //前台传过来的提交查询
        String keyWord = ServletRequestUtils.getStringParameter(request, "keyWord", "");
        //排序规则（升序，降序）
        String sord = ServletRequestUtils.getStringParameter(request, "sord", "");
        //排序字段
        String sidx = ServletRequestUtils.getStringParameter(request, "sidx", "");

        // A non-empty keyWord replaces searchParam outright; the two are never merged, and either
        // one is parsed as a JSON TaskInfo below.
        if (!"".equals(keyWord)) {
            json = keyWord;
        }

        // Either stays empty or holds a fragment of the form " <column> asc" or " <column> desc",
        // with a leading space, which is passed to the service as the sort string.
        String oderby = "";
        // A client sort is used only when both sidx and sord are non-empty, sidx maps to a column
        // through ComUtil.getColumn, and sord is asc or desc in any letter case. Because the
        // default order sits in the else branch, a rejected client sort leaves the fragment empty
        // and does not fall back to it.
        if (sidx != null && sord != null && !sord.equals("") && !sidx.equals("")) {
            String cloumnName = ComUtil.getColumn(TaskInfo.class, sidx);
            // 排序方向只允许 asc / desc
            if (cloumnName != null && ("asc".equalsIgnoreCase(sord) || "desc".equalsIgnoreCase(sord))) {
                oderby = " " + cloumnName + " " + sord;
            }
        } else {
            // With no client sort, finished tasks (taskFinished "1") default to the latest end
            // time first; other requests get no order fragment.
            if ("1".equals(taskFinished)) {
                oderby = " end_  desc ";
            }
        }
        TaskInfo searchTaskInfo = new TaskInfo();
        // The three filter sources exclude each other, checked in this order. A priority sets only
        // the priority; otherwise accept dates set only the date range; otherwise the JSON from
        // searchParam or keyWord is parsed. For example, a request with both priority and
        // searchParam ignores the JSON.
        if (!"".equals(priority)) {
            searchTaskInfo.setPriority(priority);
        } else if (("".equals(acceptDateBegin)) && ("".equals(acceptDateEnd))) {
            if (json != null && !"".equals(json)) {
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Parsing replaces the empty TaskInfo with one built from the JSON, reading date
                // fields in yyyy-MM-dd form.
                searchTaskInfo = JsonHelper.getInstance().readValue(json, dateFormat, new TypeReference<TaskInfo>() {
                });
            }
        } else {
            searchTaskInfo.setAcceptDateBegin(acceptDateBegin);
            searchTaskInfo.setAcceptDateEnd(acceptDateEnd);
        }
        // These request values are set after parsing, so they override same-named fields from the
        // JSON, with an empty string when a parameter is absent.
        searchTaskInfo.setNodeId(nodeId);
        searchTaskInfo.setNodeType(nodeType);
        searchTaskInfo.setPdId(pdId);
        searchTaskInfo.setPdKey(pdKey);
        searchTaskInfo.setTaskType(taskType);
        searchTaskInfo.setTaskFinished(taskFinished);
        // The assignee is always the session user, which keeps every search to that user's tasks
        // whatever the client sends.
        String loginUserId = SessionHelper.getLoginSysUserId(request);
        searchTaskInfo.setAssignee(loginUserId);
        // Process start bounds from the JSON are widened to whole days. A yyyy-MM-dd begin gets "
        // 00:00:00" appended and an end gets " 23:59:59", so the full day at each end is included.
        if (searchTaskInfo.getProcessStartTimeBegin() != null && !"".equals(searchTaskInfo.getProcessStartTimeBegin())) {
            searchTaskInfo.setProcessStartTimeBegin(searchTaskInfo.getProcessStartTimeBegin() + " 00:00:00");
        }
        if (searchTaskInfo.getProcessStartTimeEnd() != null && !"".equals(searchTaskInfo.getProcessStartTimeEnd())) {
            searchTaskInfo.setProcessStartTimeEnd(searchTaskInfo.getProcessStartTimeEnd() + " 23:59:59");
        }
        queryReqBean.setSearchParams(searchTaskInfo);
        QueryRespBean<TaskInfo> result = null;
        // A failed query, a failed count or a null result is printed and goes on to the caller as
        // an error.
        try {
            result = bpmTaskService.searchHistTaskByPage(queryReqBean, oderby);
            // 添加任务经办人姓名
            if (result.getResult() != null) {
                List<TaskInfo> resultList = result.getResult();
                SysUser sysUser = null;
                for (TaskInfo taskInfo : resultList) {
                    sysUser = sysUserAPI.getSysUserById(taskInfo.getAssignee());
                    if (null != sysUser) {
                        // 将任务经办人姓名设置到 TaskInfo.AssigneeName 字段，返回前台列表。此操作不影响grid绑定的json 对象中 Assignee 字段的值，
                        // 因此实际表单分类传送过程中，仍然是id
                        taskInfo.setAssigneeName(sysUser.getName());
                    } else {
                        taskInfo.setAssigneeName(taskInfo.getAssignee());
                    }
                }
            }
            if ("1".equals(isInit)) {
                TaskInfo readTaskInfo = searchTaskInfo;
                readTaskInfo.setTaskType("1");
                readTaskInfo.setTaskFinished("0");
                int readCount = bpmTaskService.getHistTaskCount(readTaskInfo);
                map.put("readCount", readCount);

                TaskInfo todoTaskInfo = searchTaskInfo;
                todoTaskInfo.setTaskType("0");
                int todoCount = bpmTaskService.getHistTaskCount(todoTaskInfo);
                map.put("todoCount", todoCount);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        // The page count is a ceiling division: 45 records at 10 rows per page gives (45 + 9) / 10
        // = 5 pages.
        long totalCount = result.getPageParameter().getTotalCount();
        long pageSize = Integer.parseInt(pageParameter.getRows() + "");// 页面行数
        long totalPage = (totalCount + pageSize - 1) / pageSize;

        // 返回JQGrid对象
        if (!SecurityUtil.fixieBrowser$IE_67()) {
            // 非兼容模式
            map.put("records", result.getPageParameter().getTotalCount());// 总行数
            map.put("page", pageParameter.getPage());// page
            // "total" holds the page count here. In the IE6/7 branch the same key holds the row
            // count, and "records" and "page" are not sent.
            map.put("total", totalPage);// 总页面数
            map.put("rows", result.getResult());// 查询到的对象列表
        } else {
            // IE8 以下版本
            map.put("total", result.getPageParameter().getTotalCount());// 总行数
            map.put("rows", result.getResult());// 查询到的对象列表
        }

        return map;
    }

    /**
     * 根据条件模糊查询关注的任务结果分页显示（参数：页数，表单分类,排序字段）
     *
     * @param pageParameter 分页参数 page rows
     * @return 分页显示列表
     * @throws Exception
     */
    @RequestMapping("/searchFocusedTaskByPage")
    @ResponseBody
    public Map<String, Object> searchFocusedTaskByPage(PageParameter pageParameter,
                                                                         HttpServletRequest request) throws Exception {
        // Builds its filter and sort the same way as searchHistTaskByPage, except that there are
        // no first-load counts and no default end-time order when the client gives no sort.
        QueryReqBean<TaskInfo> queryReqBean = new QueryReqBean<TaskInfo>();
        queryReqBean.setPageParameter(pageParameter);
        Map<String, Object> map = new HashMap<String, Object>();

        String nodeId = ServletRequestUtils.getStringParameter(request, "nodeId", "");
        String nodeType = ServletRequestUtils.getStringParameter(request, "nodeType", "");
        String pdId = ServletRequestUtils.getStringParameter(request, "pdId", "");
        String pdKey = "";
        if ("uFlow".equals(nodeType)) {
            pdKey = pdId;
            pdId = "";
        }
        String taskType = ServletRequestUtils.getStringParameter(request, "taskType", "");
        String taskFinished = ServletRequestUtils.getStringParameter(request, "taskFinished", "");
        //priority为高级查询区的紧急程度
        String priority = ServletRequestUtils.getStringParameter(request, "priority", "");

        String acceptDateBegin = ServletRequestUtils.getStringParameter(request, "acceptDateBegin", "");
        String acceptDateEnd = ServletRequestUtils.getStringParameter(request, "acceptDateEnd", "");

        // 查询参数
        String json = ServletRequestUtils.getStringParameter(request, "searchParam", "");
        //前台传过来的提交查询
        String keyWord = ServletRequestUtils.getStringParameter(request, "keyWord", "");
        //排序规则（升序，降序）
        String sord = ServletRequestUtils.getStringParameter(request, "sord", "");
        //排序字段
        String sidx = ServletRequestUtils.getStringParameter(request, "sidx", "");

        if (!"".equals(keyWord)) {
            json = keyWord;
        }

        String oderby = "";
        if (sidx != null && sord != null && !sord.equals("") && !sidx.equals("")) {
            String cloumnName = ComUtil.getColumn(TaskInfo.class, sidx);
            // 排序方向只允许 asc / desc
            if (cloumnName != null && ("asc".equalsIgnoreCase(sord) || "desc".equalsIgnoreCase(sord))) {
                oderby = " " + cloumnName + " " + sord;
            }
        }
        TaskInfo searchTaskInfo = new TaskInfo();
        if (!"".equals(priority)) {
            searchTaskInfo.setPriority(priority);
        } else if (("".equals(acceptDateBegin)) && ("".equals(acceptDateEnd))) {
            if (json != null && !"".equals(json)) {
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                searchTaskInfo = JsonHelper.getInstance().readValue(json, dateFormat, new TypeReference<TaskInfo>() {
                });
            }
        } else {
            searchTaskInfo.setAcceptDateBegin(acceptDateBegin);
            searchTaskInfo.setAcceptDateEnd(acceptDateEnd);
        }
        searchTaskInfo.setNodeId(nodeId);
        searchTaskInfo.setNodeType(nodeType);
        searchTaskInfo.setPdId(pdId);
        searchTaskInfo.setPdKey(pdKey);
        searchTaskInfo.setTaskType(taskType);
        searchTaskInfo.setTaskFinished(taskFinished);
        String loginUserId = SessionHelper.getLoginSysUserId(request);
        searchTaskInfo.setAssignee(loginUserId);
        if (searchTaskInfo.getProcessStartTimeBegin() != null && !"".equals(searchTaskInfo.getProcessStartTimeBegin())) {
            searchTaskInfo.setProcessStartTimeBegin(searchTaskInfo.getProcessStartTimeBegin() + " 00:00:00");
        }
        if (searchTaskInfo.getProcessStartTimeEnd() != null && !"".equals(searchTaskInfo.getProcessStartTimeEnd())) {
            searchTaskInfo.setProcessStartTimeEnd(searchTaskInfo.getProcessStartTimeEnd() + " 23:59:59");
        }
        queryReqBean.setSearchParams(searchTaskInfo);
        QueryRespBean<TaskInfo> result = null;
        // A failed query or a null result is printed and goes on to the caller as an error.
        try {
            // The same filter and sort fragment go to the service's focused-task query instead of
            // the history query.
            result = bpmTaskService.searchFocusedTaskByPage(queryReqBean, oderby);
            // 添加任务经办人姓名
            if (result.getResult() != null) {
                List<TaskInfo> resultList = result.getResult();
                SysUser sysUser = null;
                for (TaskInfo taskInfo : resultList) {
                    // Same per-row name lookup as the history search, with the assignee id as the
                    // fallback name.
                    sysUser = sysUserAPI.getSysUserById(taskInfo.getAssignee());
                    if (null != sysUser) {
                        // 将任务经办人姓名设置到 TaskInfo.AssigneeName 字段，返回前台列表。此操作不影响grid绑定的json 对象中 Assignee 字段的值，
                        // 因此实际表单分类传送过程中，仍然是id
                        taskInfo.setAssigneeName(sysUser.getName());
                    } else {
                        taskInfo.setAssigneeName(taskInfo.getAssignee());
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        long totalCount = result.getPageParameter().getTotalCount();
        long pageSize = Integer.parseInt(pageParameter.getRows() + "");// 页面行数
        // Same ceiling division as in the history search; for example, 0 records gives 0 pages for
        // any positive row count.
        long totalPage = (totalCount + pageSize - 1) / pageSize;

        // 返回JQGrid对象
        if (!SecurityUtil.fixieBrowser$IE_67()) {
            // 非兼容模式
            map.put("records", result.getPageParameter().getTotalCount());// 总行数
            map.put("page", pageParameter.getPage());// page
            map.put("total", totalPage);// 总页面数
            map.put("rows", result.getResult());// 查询到的对象列表
        } else {
            // IE8 以下版本
            map.put("total", result.getPageParameter().getTotalCount());// 总行数
            map.put("rows", result.getResult());// 查询到的对象列表
        }

        return map;
    }

}
