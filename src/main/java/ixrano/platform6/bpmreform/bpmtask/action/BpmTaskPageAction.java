/*
 * Serves the focused-task page and the jqGrid JSON behind it, built on bpmFocusedTask rather than
 * TaskInfo. The search takes an optional JSON filter from searchParam or keyWord and forces the
 * assignee to the session user. It calls BpmTaskService.searchFocusedByPage with an empty sort
 * fragment, then fills in each row's assignee name. Unlike BpmTaskAction there is no IE6/7 branch,
 * so the returned map always has records, page, total and rows.
 */
package ixrano.platform6.bpmreform.bpmtask.action;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.bpmreform.bpmtask.dto.bpmFocusedTask;
import ixrano.platform6.bpmreform.bpmtask.service.BpmTaskService;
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
 * <p> 关注任务业务Controller类</p>
 */
@Controller
@RequestMapping("/bpm/taskPage")
public class BpmTaskPageAction {

    /**
     * Source of focused-task pages; searchFocusedByPage is the only service call made here.
     */
    @Autowired
    private BpmTaskService bpmTaskService;

    /**
     * 加载SysUser对象的 API 接口
     */
    @Autowired
    private SysUserAPI sysUserAPI;


    /**
     * 加载关注任务表访问网页
     *
     * @return view
     */
    @RequestMapping(value = "/bpmTaskPage", method = RequestMethod.GET)
    public ModelAndView bpmTaskManage(HttpServletRequest request) throws Exception {
        ModelAndView mv = new ModelAndView();
        // A single fixed view, with no portal or browser checks.
        mv.setViewName("ixrano/platform6/bpmreform/bpmtask/focusedPage");
        return mv;
    }

    /**
     * 根据条件模糊查询关注的任务结果分页显示（参数：页数，表单分类,排序字段）
     *
     * @param pageParameter 分页参数 page rows
     * @return 分页显示列表
     * @throws Exception 异常
     */
    @RequestMapping("/searchFocusedTaskByPage")
    @ResponseBody
    public Map<String, Object> searchFocusedTaskByPage(PageParameter pageParameter,
                                                                         HttpServletRequest request) throws Exception {
        QueryReqBean<bpmFocusedTask> queryReqBean = new QueryReqBean<bpmFocusedTask>();
        queryReqBean.setPageParameter(pageParameter);
        Map<String, Object> map = new HashMap<String, Object>();

        // 查询参数
        String json = ServletRequestUtils.getStringParameter(request, "searchParam", "");
        //前台传过来的提交查询
        String keyWord = ServletRequestUtils.getStringParameter(request, "keyWord", "");
        //排序规则（升序，降序）
        ServletRequestUtils.getStringParameter(request, "sord", "");
        //排序字段
        ServletRequestUtils.getStringParameter(request, "sidx", "");
        // A non-empty keyWord replaces searchParam outright; the two are not merged.
        if (!"".equals(keyWord)) {
            json = keyWord;
        }

        // An empty sort fragment is passed to the service on every call.
        String oderby = "";

        bpmFocusedTask searchTaskInfo = new bpmFocusedTask();

        // Without JSON the filter stays a blank bpmFocusedTask; with it, fields come from the JSON
        // and dates are read as yyyy-MM-dd. There is no priority, date-range or node handling as
        // in BpmTaskAction.
        if (json != null && !"".equals(json)) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            searchTaskInfo = JsonHelper.getInstance().readValue(json, dateFormat, new TypeReference<bpmFocusedTask>() {
            });
        }


        String loginUserId = SessionHelper.getLoginSysUserId(request);
        // Set after parsing, so any assignee_ value in the JSON is overwritten and only the
        // session user's focused tasks are requested.
        searchTaskInfo.setAssignee_(loginUserId);

        queryReqBean.setSearchParams(searchTaskInfo);
        QueryRespBean<bpmFocusedTask> result = null;
        // A failed query or a null result is printed and goes on to the caller as an error.
        try {
            result = bpmTaskService.searchFocusedByPage(queryReqBean, oderby);
            // 添加任务经办人姓名
            if (result.getResult() != null) {
                List<bpmFocusedTask> resultList = result.getResult();
                SysUser sysUser = null;
                for (bpmFocusedTask taskInfo : resultList) {
                    // One user lookup per row; when no user is found, the raw assignee_ id is
                    // copied into assignee_name.
                    sysUser = sysUserAPI.getSysUserById(taskInfo.getAssignee_());
                    if (null != sysUser) {
                        // 将任务经办人姓名设置到 assignee_name 字段，返回前台列表。此操作不影响grid绑定的json 对象中 Assignee_ 字段的值，
                        // 因此实际表单分类传送过程中，仍然是id
                        taskInfo.setAssignee_name(sysUser.getName());
                    } else {
                        taskInfo.setAssignee_name(taskInfo.getAssignee_());
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        long totalCount = result.getPageParameter().getTotalCount();
        long pageSize = Integer.parseInt(pageParameter.getRows() + "");// 页面行数
        // Ceiling division: 21 records at 10 rows per page gives (21 + 9) / 10 = 3 pages.
        long totalPage = (totalCount + pageSize - 1) / pageSize;

        // 返回JQGrid对象
        map.put("records", result.getPageParameter().getTotalCount());// 总行数
        map.put("page", pageParameter.getPage());// page
        map.put("total", totalPage);// 总页面数
        // rows holds the same list objects whose assignee_name was filled in above.
        map.put("rows", result.getResult());// 查询到的对象列表

        return map;
    }

}
