/*
 * Serves the user's pending-work pages. A server-rendered portal view shows two paged lists, to-do
 * tasks (taskType 0) and to-read items (taskType 1), and a JSON endpoint returns one filtered,
 * sorted and paged list. Both read paging parameters with defaults, replacing the value "0" by the
 * default, and query the logged-in user's unfinished tasks through BpmDisplayService.getTodos.
 * Both read the "total" and "rows" entries from the result map and add the hideQuickDo setting
 * from SysProfileAPI, defaulting to "false".
 */
package ixrano.platform6.bpmreform.bpmbusiness.action;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysprofile.SysProfileAPI;
import ixrano.platform6.api.sysshirolog.utils.SecurityUtil;
import ixrano.platform6.bpmclient.bpm.service.BpmDisplayService;
import ixrano.platform6.bpmreform.bpmtask.dto.TaskInfo;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonHelper;

import com.fasterxml.jackson.core.type.TypeReference;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/bpm/todo")
public class BusinessTodoAction
{
    @Autowired
    private BpmDisplayService bpmDisplayService;

    @Autowired
    private SysProfileAPI sysProfileAPI;

    /**
     * 我的任务表单页面
     *
     */
    @RequestMapping(value = "/portal/waittodo", method = RequestMethod.GET)
    public ModelAndView processStartView(HttpServletRequest request) throws Exception
    {
        // Only the view path differs between the two branches; the model filled below is the same
        // for both.
        ModelAndView mv = new ModelAndView();
        if (SecurityUtil.fixieBrowser$IE_67())
        {
            mv.setViewName("ixrano/platform6/bpmfixie/bpmbusiness/todo/waittodo");
        }
        else
        {
            mv.setViewName("ixrano/platform6/bpmreform/bpmbusiness/todo/waittodo");
        }
        String pageSizeString = ServletRequestUtils.getStringParameter(request, "pageSize", "10");
        // The literal "0" is swapped for the default so the max-page division below does not
        // divide by zero for that input; non-numeric text throws NumberFormatException.
        int pageSize = Integer.parseInt(pageSizeString.equals("0") ? "10" : pageSizeString);
        String todoPageNoString = ServletRequestUtils.getStringParameter(request, "todoPageNo", "1");
        int todoPageNo = Integer.parseInt(todoPageNoString.equals("0") ? "1" : todoPageNoString);
        String readPageNoString = ServletRequestUtils.getStringParameter(request, "readPageNo", "1");
        int readPageNo = Integer.parseInt(readPageNoString.equals("0") ? "1" : readPageNoString);
        String tabType = request.getParameter("tabType");
        if (!StringUtils.isEmpty(tabType) && !"todo".equals(tabType))
        {
            mv.addObject("tabType", "read");
        }
        else
        {
            mv.addObject("tabType", "todo");
        }
        // 获取登陆用户信息
        String userId = SessionHelper.getLoginSysUserId(request);
        Map<String, String> todoParameter = new HashMap<String, String>();
        todoParameter.put("userId", userId);
        todoParameter.put("taskFinished", "0");
        // Both lists hold only unfinished tasks (taskFinished "0") and differ only in taskType: 0
        // for to-do, 1 for to-read.
        todoParameter.put("taskType", "0");
        Map<String, String> readParameter = new HashMap<String, String>();
        readParameter.put("userId", userId);
        readParameter.put("taskFinished", "0");
        readParameter.put("taskType", "1");

        // Only the to-do query sets isNeedCount; the read query sends no such key.
        todoParameter.put("isNeedCount", "1");
        Map<String, Object> todoRmap = this.bpmDisplayService.getTodos(todoPageNo, pageSize, todoParameter);
        Map<String, Object> readRmap = this.bpmDisplayService.getTodos(readPageNo, pageSize, readParameter);
        if (todoRmap != null)
        {
            // total is unboxed in the modulo below, so it must be a non-null Integer.
            Integer total = (Integer) todoRmap.get("total");
            mv.addObject("todoTotal", total);
            mv.addObject("todoRows", todoRmap.get("rows"));
            // Max page is a ceiling division with a floor of 1. Total 25 with page size 10 leaves
            // remainder 5, so 2 + 1 = 3 pages; total 20 gives 2 and total 0 gives 1.
            Integer tempPage = total % pageSize;
            if (tempPage == 0)
            {
                mv.addObject("todoMaxPage", total / pageSize == 0 ? 1 : total / pageSize);
            }
            else
            {
                mv.addObject("todoMaxPage", total / pageSize + 1);
            }
            mv.addObject("todoPageNo", todoPageNo);
        }
        else
        {
            mv.addObject("todoTotal", 0);
            mv.addObject("todoRows", new ArrayList<>());
        }
        if (readRmap != null)
        {
            Integer total = (Integer) readRmap.get("total");
            mv.addObject("readTotal", total);
            mv.addObject("readRows", readRmap.get("rows"));
            // Same max-page rule as the to-do list.
            Integer tempPage = total % pageSize;
            if (tempPage == 0)
            {
                mv.addObject("readMaxPage", total / pageSize == 0 ? 1 : total / pageSize);
            }
            else
            {
                mv.addObject("readMaxPage", total / pageSize + 1);
            }
            mv.addObject("readPageNo", readPageNo);
        }
        else
        {
            mv.addObject("readTotal", 0);
            mv.addObject("readRows", new ArrayList<>());
        }
        // 获取是否隐藏“快速办理”按钮配置
        String hideQuickDo = this.sysProfileAPI.getProfileValueByCodeByAppId("PLATFORM_V6_HIDEQUICKDO", SessionHelper.getApplicationId());
        // A missing setting falls back to the string "false", so the page receives a value either
        // way.
        if (hideQuickDo != null)
        {
            mv.addObject("hideQuickDo", hideQuickDo);
        }
        else
        {
            mv.addObject("hideQuickDo", "false");
        }
        mv.addObject("pageSize", pageSize);
        return mv;
    }

    /**
     * 更多任务页面
     *
     */
    @RequestMapping(value = "/portal/waittodomore", method = RequestMethod.GET)
    public ModelAndView bpmTaskManage(HttpServletRequest request) throws Exception
    {
        ModelAndView mv = new ModelAndView();
        mv.setViewName("ixrano/platform6/bpmreform/bpmbusiness/todo/taskTab");
        return mv;
    }

    /**
     * 查询待办任务
     *
     */
    @RequestMapping("/portal/querywaittodo")
    @ResponseBody
    public Map<String, Object> querywaittodo(HttpServletRequest request) throws Exception
    {
        // In the result, records holds the row total, total holds the page count and rows holds
        // the current page.
        Map<String, Object> mv = new HashMap<String, Object>();
        String pageNoString = ServletRequestUtils.getStringParameter(request, "page", "1");
        String pageSizeString = ServletRequestUtils.getStringParameter(request, "rows", "10");
        int pageNo = Integer.parseInt(pageNoString.equals("0") ? "1" : pageNoString);
        int pageSize = Integer.parseInt(pageSizeString.equals("0") ? "10" : pageSizeString);
        // taskType is passed through without a check, so a missing parameter puts null into the
        // query map.
        String taskType = request.getParameter("taskType");
        String userId = SessionHelper.getLoginSysUserId(request);
        String priority = ServletRequestUtils.getStringParameter(request, "priority", "");
        String acceptDateBegin = ServletRequestUtils.getStringParameter(request, "acceptDateBegin", "");
        String acceptDateEnd = ServletRequestUtils.getStringParameter(request, "acceptDateEnd", "");
        String json = ServletRequestUtils.getStringParameter(request, "searchParam", "");
        String keyWord = ServletRequestUtils.getStringParameter(request, "keyWord", "");
        String sord = ServletRequestUtils.getStringParameter(request, "sord", "");
        String sidx = ServletRequestUtils.getStringParameter(request, "sidx", "");
        String searchType = ServletRequestUtils.getStringParameter(request, "searchType", "");
        // A non-empty keyWord replaces searchParam and is then parsed as the same TaskInfo JSON in
        // the fallback branch below.
        if (!"".equals(keyWord))
        {
            json = keyWord;
        }
        Map<String, String> todoParameter = new HashMap<String, String>();
        String orderby = "";
        // Sorting applies only when both sidx and sord are non-empty; otherwise orderby stays an
        // empty string.
        if (sidx != null && sord != null && !sord.equals("") && !sidx.equals(""))
        {
            String cloumnName = "";
            // Two sort fields map to columns of the table aliased p; every other field is resolved
            // through ComUtil.getColumn on TaskInfo and prefixed with the alias t.
            if ("businessState".equals(sidx))
            {
                cloumnName = " p.BUSINESSSTATE_ ";
            }
            else if ("processStartTime".equals(sidx))
            {
                cloumnName = " p.START_ ";
            }
            else
            {
                cloumnName = "t." + ComUtil.getColumn(TaskInfo.class, sidx);
            }
            if (cloumnName != null && !"".equals(cloumnName))
            {
                // 排序方向只允许 asc/desc，避免拼入任意 SQL
                String sortOrder = "desc".equalsIgnoreCase(sord.trim()) ? "desc" : "asc";
                // Example: sidx processStartTime with sord DESC yields " order by  p.START_
                // desc".
                orderby = " order by " + cloumnName + " " + sortOrder;
            }
        }
        todoParameter.put("orderby", orderby);
        TaskInfo searchTaskInfo = new TaskInfo();
        // The search modes exclude each other and are checked in this order: searchType priority,
        // then acceptDate, then the JSON filter; a JSON filter is ignored when searchType names
        // one of the first two.
        if ("priority".equals(searchType))
        {
            todoParameter.put("priority", priority);
        }
        else if ("acceptDate".equals(searchType))
        {
            todoParameter.put("startDateBegin", acceptDateBegin);
            todoParameter.put("startDateEnd", acceptDateEnd);
        }
        else if (json != null && !"".equals(json))
        {
            // Date fields in the JSON are parsed in yyyy-MM-dd form; the formatter is local to
            // this call.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            searchTaskInfo = JsonHelper.getInstance().readValue(json, dateFormat, new TypeReference<TaskInfo>()
            {
            });
            // Filter values are copied directly from the TaskInfo getters, with no check for empty
            // values.
            todoParameter.put("taskTitle", searchTaskInfo.getTaskTitle());
            todoParameter.put("priority", searchTaskInfo.getPriority());
            todoParameter.put("processStarter", searchTaskInfo.getProcessStarter());
            todoParameter.put("processStartDept", searchTaskInfo.getProcessStartDept());
            todoParameter.put("processStartTimeBegin", searchTaskInfo.getProcessStartTimeBegin());
            todoParameter.put("processStartTimeEnd", searchTaskInfo.getProcessStartTimeEnd());
            todoParameter.put("businessState", searchTaskInfo.getBusinessState());
        }

        // User, unfinished state and the count request are set for every search mode.
        todoParameter.put("userId", userId);
        todoParameter.put("taskFinished", "0");
        todoParameter.put("taskType", taskType);
        todoParameter.put("isNeedCount", "1");
        Map<String, Object> todoRmap = this.bpmDisplayService.getTodos(pageNo, pageSize, todoParameter);
        if (todoRmap != null)
        {
            Integer total = (Integer) todoRmap.get("total");
            // Ceiling division: total 25 with pageSize 10 gives (25 + 9) / 10 = 3 pages; total 0
            // gives 0 pages here, unlike the minimum of 1 on the portal page.
            long totalPage = (total + pageSize - 1) / pageSize;
            mv.put("records", total);
            mv.put("total", totalPage);
            mv.put("rows", todoRmap.get("rows"));
        }
        else
        {
            // A null result sets records and rows only; the total key is left out.
            mv.put("records", 0);
            mv.put("rows", new ArrayList<>());
        }
        // 获取是否隐藏“快速办理”按钮配置
        String hideQuickDo = this.sysProfileAPI.getProfileValueByCodeByAppId("PLATFORM_V6_HIDEQUICKDO", SessionHelper.getApplicationId());
        if (hideQuickDo != null)
        {
            mv.put("hideQuickDo", hideQuickDo);
        }
        else
        {
            mv.put("hideQuickDo", "false");
        }

        return mv;
    }
}
