/*
 * Serves two report endpoints that turn the logged-in user's per-day task counts and per-process
 * finish counts into JSON-like array strings placed in a ModelAndView. Both read a day count from
 * the "days" parameter, using 7 when it is absent, empty or the text "null", and build a date
 * range that ends today and starts diffDay-1 days earlier, formatted with the shared sdf.
 * getTaskCountByDay queries unfinished and then finished tasks through BusinessReportService and
 * passes each result list to getCountValue, which fills in every day of the range, including days
 * with no rows. getFinishedProcessCountByDay keeps at most the first ten process rows.
 */
package ixrano.platform6.bpmreform.bpmbusiness.action;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.bpmreform.bpmbusiness.service.BusinessReportService;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.time.FastDateFormat;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value = "/bpm/report")
public class BusinessReportAction
{

    /**
     * Supplies the query methods; each returns rows as maps whose keys (DAY, TASKTYPE, COUNT,
     * PROCDEFNAME) are read below by their upper-case names.
     */
    @Autowired
    private BusinessReportService businessReportService;

    /**
     * Dates are passed to the queries and matched against each row's DAY value as yyyy-MM-dd text.
     * The pattern here must match how the service formats DAY, or no row will ever be found. The
     * controller is shared by all requests, so the formatter must be thread-safe.
     */
    private FastDateFormat sdf = FastDateFormat.getInstance("yyyy-MM-dd");

    @RequestMapping(value = "/getTaskCountByDay")
    public ModelAndView getTaskCountByDay(HttpServletRequest request) throws Exception
    {

        // 从请求页面获取或设置默认查询天数
        int diffDay = 7;
        String requestDays = request.getParameter("days");
        if (null != requestDays && !"".equals(requestDays) && !"null".equals(requestDays))
        {
            // A non-numeric value makes parseInt throw NumberFormatException, which leaves the
            // method; zero or a negative number yields empty arrays, because getCountValue then
            // runs its loop no times.
            diffDay = Integer.parseInt(requestDays);
        }

        String loginUserId = SessionHelper.getLoginSysUserId(request);

        // 获取任务接收数据的列表
        Calendar endCal = Calendar.getInstance();
        Calendar beginCal = Calendar.getInstance();
        String endDate = sdf.format(endCal.getTime());
        // Moves the start back diffDay-1 days so the range holds exactly diffDay days including
        // today; with the default 7 the offset is -6.
        beginCal.add(Calendar.DATE, 1 - diffDay);
        // getCountValue advances the calendar it is given by one day per iteration, so the second
        // call needs this separate copy still set to the start date.
        Calendar beginCal1 = Calendar.getInstance();
        beginCal1.setTime(beginCal.getTime());
        String beginDate = sdf.format(beginCal.getTime());

        Map<String, String> queryAcceptTask = new HashMap<String, String>();
        queryAcceptTask.put("beginDate", beginDate);
        queryAcceptTask.put("endDate", endDate);
        queryAcceptTask.put("assignee", loginUserId);
        // taskFinished "0" selects unfinished tasks; the same map is reused below with "1", so
        // both queries share the same date range and assignee.
        queryAcceptTask.put("taskFinished", "0");

        List<Map<String, Object>> acceptTaskList = this.businessReportService.getAcceptTaskCountByDay(queryAcceptTask);
        // Each returned string is an array literal with diffDay entries in date order, for example
        // "[2,0,1]" for three days.
        Map<String, String> acceptTaskCountMap = this.getCountValue(acceptTaskList, beginCal, diffDay);
        String toDoCount = acceptTaskCountMap.get("taskCount");
        String toReadCount = acceptTaskCountMap.get("readCount");
        String days = acceptTaskCountMap.get("days");

        queryAcceptTask.put("taskFinished", "1");
        List<Map<String, Object>> completeTaskList = this.businessReportService.getCompleteTaskCountByDay(queryAcceptTask);
        // Uses beginCal1 because the first call left beginCal one day past today, diffDay days
        // after the start.
        Map<String, String> completeTaskCountMap = this.getCountValue(completeTaskList, beginCal1, diffDay);
        String completeTaskCount = completeTaskCountMap.get("taskCount");
        String completeReadCount = completeTaskCountMap.get("readCount");

        ModelAndView mav = new ModelAndView();
        mav.addObject("toDoCount", toDoCount);
        mav.addObject("toReadCount", toReadCount);
        mav.addObject("completeTaskCount", completeTaskCount);
        mav.addObject("completeReadCount", completeReadCount);
        mav.addObject("days", days);

        return mav;
    }

    /**
     * Turns query rows into three parallel arrays covering diffDay consecutive days from beginCal,
     * which it moves forward by diffDay days as a side effect. Rows are indexed by DAY and
     * TASKTYPE: type 0 fills taskCount and type 1 fills readCount, any day or type with no row is
     * written as 0, and rows of other types are ignored.
     */
    private Map<String, String> getCountValue(List<Map<String, Object>> taskList, Calendar beginCal, int diffDay)
    {
        Map<String, Map<String, Object>> countMap = new HashMap<String, Map<String, Object>>();
        for (Map<String, Object> map : taskList)
        {
            // Key example: a row with DAY d and TASKTYPE "1" is stored under d + "-1"; when two
            // rows share a day and type, only the later one is kept. DAY and TASKTYPE must be
            // Strings or the cast throws.
            countMap.put((String) map.get("DAY") + "-" + (String) map.get("TASKTYPE"), map);
        }

        StringBuffer taskCountBuf = new StringBuffer();
        StringBuffer readCountBuf = new StringBuffer();
        StringBuffer dayBuf = new StringBuffer();
        taskCountBuf.append("[");
        readCountBuf.append("[");
        dayBuf.append("[");
        for (int i = 0; i < diffDay; i++)
        {
            // Uses the same pattern as the query dates so the generated key matches the DAY text
            // of the rows.
            String day = this.sdf.format(beginCal.getTime());
            String taskKey = day + "-" + 0; // 待办事宜表示未办理任务
            String readkey = day + "-" + 1; // 已阅事宜类型是 1，
            String taskCount = "0";
            String readCount = "0";

            Map<String, Object> taskCountMap = countMap.get(taskKey);
            if (taskCountMap != null)
            {
                // COUNT must hold an Integer; another numeric type such as Long makes this cast
                // throw ClassCastException.
                taskCount = ((Integer) taskCountMap.get("COUNT")).toString();
            }

            Map<String, Object> readCountMap = countMap.get(readkey);
            if (readCountMap != null)
            {
                readCount = ((Integer) readCountMap.get("COUNT")).toString();
            }

            // 格式化格式
            if (i == 0)
            {
                // The first entry is written without a leading comma and each later one gets a
                // comma prefix, so the day labels come out as ["d1","d2"] for two days.
                taskCountBuf.append(taskCount);
                readCountBuf.append(readCount);
                dayBuf.append("\"" + day + "\"");
            }
            else
            {
                taskCountBuf.append("," + taskCount);
                readCountBuf.append("," + readCount);
                dayBuf.append(",\"" + day + "\"");
            }
            // Advances the caller's calendar, which is why a caller needs a fresh copy for any
            // further call.
            beginCal.add(Calendar.DATE, 1);

        }
        taskCountBuf.append("]");
        readCountBuf.append("]");
        dayBuf.append("]");

        // 存放返回数据
        Map<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("taskCount", taskCountBuf.toString());
        resultMap.put("readCount", readCountBuf.toString());
        resultMap.put("days", dayBuf.toString());
        return resultMap;
    }

    /**
     * Builds two parallel arrays, process names and their finished counts, from the rows returned
     * for the user's date range, in the order the service returns them.
     */
    @RequestMapping(value = "/getFinishedProcessCountByDay")
    public ModelAndView getFinishedProcessCountByDay(HttpServletRequest request) throws Exception
    {
        // 从请求页面获取或设置默认查询天数
        int diffDay = 7;
        String days = request.getParameter("days");
        if (null != days && !"".equals(days) && !"null".equals(days))
        {
            // Same parsing rule as getTaskCountByDay; a non-numeric value throws
            // NumberFormatException.
            diffDay = Integer.parseInt(days);
        }

        String loginUserId = SessionHelper.getLoginSysUserId(request);

        Calendar endCal = Calendar.getInstance();
        Calendar beginCal = Calendar.getInstance();
        String endDate = this.sdf.format(endCal.getTime());
        beginCal.add(Calendar.DATE, 1 - diffDay);
        String beginDate = this.sdf.format(beginCal.getTime());
        Map<String, String> queryProcessMap = new HashMap<String, String>();
        queryProcessMap.put("beginDate", beginDate);
        queryProcessMap.put("endDate", endDate);
        queryProcessMap.put("assignee", loginUserId);

        // 流程名称数组，显示前10个数据，以避免显示太过拥塞
        StringBuffer procDefNameBuffer = new StringBuffer("[");
        // 数量数组
        StringBuffer countBuffer = new StringBuffer("[");

        List<Map<String, Object>> processList = this.businessReportService.getFinishedProcessCountByDay(queryProcessMap);
        for (int i = 0; i < processList.size(); i++)
        {
            // Leaves the loop after index 9, so at most ten entries are written.
            if (i > 9)
            {
                break;
            }
            Map<String, Object> processInfo = processList.get(i);
            String procDefName = (String) processInfo.get("PROCDEFNAME");
            // The cast unboxes an Integer; a null COUNT throws NullPointerException and another
            // type throws ClassCastException.
            int count = (int) processInfo.get("COUNT");
            // 最后一个元素没有逗号
            if (i == processList.size() - 1 || i == 9)
            {
                // The closing element gets no trailing comma: that is the last row when there are
                // ten or fewer, otherwise index 9. With 12 rows, entries 0 to 8 end with a comma,
                // entry 9 does not, and the loop exits at 10.
                procDefNameBuffer.append("\"" + procDefName + "\"");
                countBuffer.append(count);
            }
            else
            {
                procDefNameBuffer.append("\"" + procDefName + "\"" + ",");
                countBuffer.append(count + ",");
            }
        }
        procDefNameBuffer.append("]");
        countBuffer.append("]");

        ModelAndView mav = new ModelAndView();
        mav.addObject("count", countBuffer.toString());
        mav.addObject("procDefName", procDefNameBuffer.toString());
        return mav;

    }

}
