// Stand-in for the remote BPM engine: the /reform paths of the business screens: history task and process searches,
// followed tasks, day reports, the definitions and catalogs of roles, one instance's history row, finishing a reader task.
package ixrano.platform6.stubs.bpmengine;

import ixrano.platform6.bpmreform.bpmprocess.dto.ProcessInstanceInfo;
import ixrano.platform6.bpmreform.bpmtask.dto.TaskInfo;
import ixrano.platform6.bpmreform.bpmtask.dto.bpmFocusedTask;
import ixrano.platform6.core.rest.msg.Muti1Bean;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.stubs.bpmengine.display.DisplayRows;
import ixrano.platform6.stubs.bpmengine.model.EngineException;
import ixrano.platform6.stubs.bpmengine.model.Focus;
import ixrano.platform6.stubs.bpmengine.model.Instance;
import ixrano.platform6.stubs.bpmengine.model.ProcessDef;
import ixrano.platform6.stubs.bpmengine.model.Task;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import static ixrano.platform6.stubs.bpmengine.EngineStore.firstNonEmpty;
import static ixrano.platform6.stubs.bpmengine.EngineStore.str;

@RestController
@RequestMapping("/api/bpm/bpmengine/reform")
public class ReformManageRestStub extends EngineRest {

    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private static final TypeReference<Map<String, String>> STRINGS = new TypeReference<Map<String, String>>() {
    };

    @Autowired
    private EngineStore store;

    // ---------------------------------------------------------------- history tasks and followed tasks

    /** dto1 = page and TaskInfo criteria (assignee = whose tasks), dto2 = order (this engine keeps newest first). */
    @PostMapping("/searchHistTaskByPage/v1")
    public ResponseMsg<QueryRespBean<TaskInfo>> searchHistTaskByPage(@RequestBody Muti2Bean<QueryReqBean<TaskInfo>, String> b) {
        return ok(page(taskInfos(tasks(taskFilter(b.getDto1().getSearchParams()), false)), b.getDto1().getPageParameter()));
    }

    @PostMapping("/getHistTaskCount/v1")
    public ResponseMsg<Integer> getHistTaskCount(@RequestBody Muti1Bean<TaskInfo> b) {
        return ok(tasks(taskFilter(b.getDto1()), false).size());
    }

    @PostMapping("/searchHistTask/v1")
    public ResponseMsg<List<TaskInfo>> searchHistTask(@RequestBody Muti1Bean<TaskInfo> b) {
        return ok(taskInfos(tasks(taskFilter(b.getDto1()), false)));
    }

    /** The tasks the criteria's assignee follows (setFocusedTask), latest mark first. */
    @PostMapping("/searchFocusedTaskByPage/v1")
    public ResponseMsg<QueryRespBean<TaskInfo>> searchFocusedTaskByPage(@RequestBody Muti2Bean<QueryReqBean<TaskInfo>, String> b) {
        return ok(page(taskInfos(tasks(taskFilter(b.getDto1().getSearchParams()), true)), b.getDto1().getPageParameter()));
    }

    /** The same as rows of the follow table; criteria assignee_, task_title_, process_def_name_, task_type_, task_finished_. */
    @PostMapping("/searchFocusedByPage/v1")
    public ResponseMsg<QueryRespBean<bpmFocusedTask>> searchFocusedByPage(@RequestBody Muti2Bean<QueryReqBean<bpmFocusedTask>, String> b) {
        bpmFocusedTask s = b.getDto1().getSearchParams();
        Map<String, String> f = new HashMap<String, String>();
        f.put("assignee", s.getAssignee_());
        f.put("taskTitle", s.getTask_title_());
        f.put("processDefName", s.getProcess_def_name_());
        f.put("taskType", s.getTask_type_());
        f.put("taskFinished", s.getTask_finished_());
        f.put("businessState", s.getBusinessState());
        List<bpmFocusedTask> rows = new ArrayList<bpmFocusedTask>();
        for (Task t : tasks(f, true)) {
            rows.add(focusedTask(t));
        }
        return ok(page(rows, b.getDto1().getPageParameter()));
    }

    // ---------------------------------------------------------------- history processes

    /** dto1 = page and ProcessInstanceInfo criteria, dto2 = order (this engine keeps newest first). */
    @PostMapping("/searchHistProcessByPage/v1")
    public ResponseMsg<QueryRespBean<ProcessInstanceInfo>> searchHistProcessByPage(
            @RequestBody Muti2Bean<QueryReqBean<ProcessInstanceInfo>, String> b) {
        List<ProcessInstanceInfo> rows = new ArrayList<ProcessInstanceInfo>();
        for (Instance inst : instances(b.getDto1().getSearchParams())) {
            rows.add(processInfo(inst));
        }
        return ok(page(rows, b.getDto1().getPageParameter()));
    }

    @PostMapping("/getHistProcessCount/v1")
    public ResponseMsg<Integer> getHistProcessCount(@RequestBody Muti1Bean<ProcessInstanceInfo> b) {
        return ok(instances(b.getDto1()).size());
    }

    @PostMapping("/getHistProcessByProcInstId/v1")
    public ResponseMsg<ProcessInstanceInfo> getHistProcessByProcInstId(@RequestBody Muti1Bean<String> b) {
        return ok(processInfo(store.requireInstance(b.getDto1())));
    }

    // ---------------------------------------------------------------- reports

    /** dto1 {beginDate, endDate (yyyy-MM-dd), assignee, taskFinished}: the tasks received per day and type. */
    @PostMapping("/getAcceptTaskCountByDay/v1")
    public ResponseMsg<List<Map<String, Object>>> getAcceptTaskCountByDay(@RequestBody Muti1Bean<Map<String, String>> b) {
        return ok(taskCountByDay(b.getDto1(), false));
    }

    /** The same, the tasks finished per day. */
    @PostMapping("/getCompleteTaskCountByDay/v1")
    public ResponseMsg<List<Map<String, Object>>> getCompleteTaskCountByDay(@RequestBody Muti1Bean<Map<String, String>> b) {
        return ok(taskCountByDay(b.getDto1(), true));
    }

    /** dto1 {beginDate, endDate, assignee}: per definition, the instances ended then in which the assignee finished a task, most first. */
    @PostMapping("/getFinishedProcessCountByDay/v1")
    public ResponseMsg<List<Map<String, Object>>> getFinishedProcessCountByDay(@RequestBody Muti1Bean<Map<String, String>> b) {
        Map<String, String> f = b.getDto1();
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (Instance inst : store.instances()) {
            if (Instance.ENDED.equals(inst.state) && inDays(inst.endTime, f) && handled(inst, DisplayRows.get(f, "assignee"))) {
                counts.merge(store.defOf(inst).name, 1, Integer::sum);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            rows.add(row("PROCDEFNAME", e.getKey(), e.getValue()));
        }
        rows.sort((x, y) -> (Integer) y.get("COUNT") - (Integer) x.get("COUNT"));
        return ok(rows);
    }

    // ---------------------------------------------------------------- definitions and catalogs of roles

    /** dto1 = role ids: the definitions whose roles attribute names one of them. */
    @PostMapping("/getProDefIdByRoles/v1")
    public ResponseMsg<List<String>> getProDefIdByRoles(@RequestBody Muti1Bean<List<String>> b) {
        List<String> ids = new ArrayList<String>();
        for (ProcessDef d : defsOfRoles(b.getDto1())) {
            ids.add(d.id);
        }
        return ok(ids);
    }

    @PostMapping("/getCatalogIdByRoles/v1")
    public ResponseMsg<List<String>> getCatalogIdByRoles(@RequestBody Muti1Bean<List<String>> b) {
        List<String> ids = new ArrayList<String>();
        for (ProcessDef d : defsOfRoles(b.getDto1())) {
            if (d.catalogId != null && !ids.contains(d.catalogId)) {
                ids.add(d.catalogId);
            }
        }
        return ok(ids);
    }

    // ---------------------------------------------------------------- reader tasks

    /** dto1 = reader task id (or dto2, when a caller gives the instance id first), dto3 "false" = leave it open: whether it is finished. */
    @PostMapping("/finishreader/v1")
    public ResponseMsg<Boolean> finishreader(@RequestBody Muti3Bean<String, String, String> b) {
        Task t = store.task(b.getDto1());
        t = t != null ? t : store.requireTask(b.getDto2());
        if (!Task.KIND_READER.equals(t.kind)) {
            throw new EngineException("task " + t.id + " is no reader task");
        }
        if (!"false".equals(b.getDto3())) {
            store.complete(t.id, t.assignee, null, "read", null, null, null);
        }
        return ok(!t.isTodo());
    }

    // ---------------------------------------------------------------- helpers

    /** TaskInfo criteria as the display filters read them (accept dates bound the task's start, pdKey stands for pdId). */
    private static Map<String, String> taskFilter(TaskInfo s) {
        Map<String, String> f = MAPPER.convertValue(s, STRINGS);
        f.put("startDateBegin", s.getAcceptDateBegin());
        f.put("startDateEnd", s.getAcceptDateEnd());
        f.put("pdId", firstNonEmpty(s.getPdId(), s.getPdKey()));
        return f;
    }

    /** The assignee's tasks (focus: the tasks the assignee follows) that pass the filter, newest first; cancelled ones are left out. */
    private List<Task> tasks(Map<String, String> f, boolean focus) {
        String user = DisplayRows.get(f, "assignee");
        String finished = DisplayRows.get(f, "taskFinished");
        List<Task> all = new ArrayList<Task>();
        if (focus) {
            for (Focus mark : store.focuses(user)) {
                all.add(store.task(mark.taskId));
            }
        } else {
            for (Instance inst : store.instances()) {
                all.addAll(store.tasks(inst.id));
            }
        }
        Collections.reverse(all);
        List<Task> l = new ArrayList<Task>();
        for (Task t : all) {
            if (t != null && !Task.CANCELLED.equals(t.state) && (focus || user == null || user.equals(t.assignee))
                    && (finished == null || finished.equals(t.isTodo() ? "0" : "1")) && DisplayRows.taskMatches(store, t, f)) {
                l.add(t);
            }
        }
        return l;
    }

    private List<TaskInfo> taskInfos(List<Task> tasks) {
        List<TaskInfo> l = new ArrayList<TaskInfo>();
        for (Task t : tasks) {
            Instance inst = store.requireInstance(t.instanceId);
            TaskInfo i = MAPPER.convertValue(DisplayRows.taskRow(store, t, null), TaskInfo.class);
            i.setPdId(inst.defId);
            i.setPdKey(inst.key);
            i.setPriority(str(inst.variables.get("priority")));
            i.setBusinessState(businessState(inst));
            l.add(i);
        }
        return l;
    }

    private bpmFocusedTask focusedTask(Task t) {
        Instance inst = store.requireInstance(t.instanceId);
        bpmFocusedTask r = new bpmFocusedTask();
        r.setTask_dbid_(t.id);
        r.setExecution_(t.executionId);
        r.setProcinst_(inst.id);
        r.setForm_(inst.formId);
        r.setProcess_def_name_(store.defOf(inst).name);
        r.setTask_title_(inst.title);
        r.setTask_name_(t.activity);
        r.setCurActName(t.activityAlias);
        r.setTask_type_(Task.KIND_READER.equals(t.kind) ? "1" : "0");
        r.setTask_finished_(t.isTodo() ? "0" : "1");
        r.setState_(t.state);
        r.setOutcome_(t.outcome);
        r.setAssignee_(t.assignee);
        r.setAssignee_name(t.assigneeName);
        r.setAssignee_dept_(t.deptId);
        r.setTask_senduser_(t.fromUser);
        r.setCreate_(t.createTime);
        r.setEnd_(t.endTime);
        r.setBusinessState(businessState(inst));
        return r;
    }

    /**
     * The instances that pass the criteria, newest first: definition (procDefId, pdKey, procDefIds 'a','b'),
     * starter (userId), a finished task of the assignee, title, state, businessState, start days.
     */
    private List<Instance> instances(ProcessInstanceInfo s) {
        Map<String, String> f = MAPPER.convertValue(s, STRINGS);
        f.put("pdId", firstNonEmpty(s.getProcDefId(), s.getPdKey()));
        f.put("createUserId", s.getUserId());
        f.put("entryName", s.getTitle());
        String defIds = DisplayRows.get(f, "procDefIds");
        String businessState = DisplayRows.get(f, "businessState");
        List<Instance> all = store.instances();
        Collections.reverse(all);
        List<Instance> l = new ArrayList<Instance>();
        for (Instance inst : all) {
            if ((defIds == null || Arrays.asList(defIds.replace("'", "").split(",")).contains(inst.defId))
                    && handled(inst, DisplayRows.get(f, "assignee"))
                    && (businessState == null || businessState.equals(businessState(inst)))
                    && DisplayRows.instanceMatches(store, inst, f, true)) {
                l.add(inst);
            }
        }
        return l;
    }

    private ProcessInstanceInfo processInfo(Instance inst) {
        ProcessInstanceInfo i = MAPPER.convertValue(DisplayRows.instanceRow(store, inst, null), ProcessInstanceInfo.class);
        i.setProcDefId(inst.defId);
        i.setPdKey(inst.key);
        i.setUserId(inst.starter);
        i.setUserName(inst.starterName);
        i.setDeptId(inst.starterDept);
        i.setDeptName(inst.starterDeptName);
        i.setBusinessState(businessState(inst));
        return i;
    }

    static String businessState(Instance inst) {
        return str(inst.variables.get("businessState"));
    }

    /** Whether the user finished a task of the instance (no user: any instance). */
    private boolean handled(Instance inst, String userId) {
        if (userId == null) {
            return true;
        }
        for (Task t : store.tasks(inst.id)) {
            if (Task.DONE.equals(t.state) && t.assignee.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /** Rows {DAY, TASKTYPE "0" task / "1" reader, COUNT} of the assignee's tasks received (completed: finished) between the days. */
    private List<Map<String, Object>> taskCountByDay(Map<String, String> q, boolean completed) {
        Map<String, Integer> counts = new TreeMap<String, Integer>();
        for (Task t : tasks(q, false)) {
            if (inDays(completed ? t.endTime : t.createTime, q)) {
                counts.merge(DisplayRows.time(completed ? t.endTime : t.createTime).substring(0, 10) + "-"
                        + (Task.KIND_READER.equals(t.kind) ? "1" : "0"), 1, Integer::sum);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            Map<String, Object> row = row("DAY", e.getKey().substring(0, 10), e.getValue());
            row.put("TASKTYPE", e.getKey().substring(11));
            rows.add(row);
        }
        return rows;
    }

    /** Whether the time falls on a day from beginDate to endDate (yyyy-MM-dd, either may be missing). */
    private static boolean inDays(Date time, Map<String, String> f) {
        String begin = DisplayRows.get(f, "beginDate");
        String end = DisplayRows.get(f, "endDate");
        String day = time == null ? null : DisplayRows.time(time).substring(0, 10);
        return day != null && (begin == null || day.compareTo(begin) >= 0) && (end == null || day.compareTo(end) <= 0);
    }

    private static Map<String, Object> row(String key, String value, int count) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put(key, value);
        row.put("COUNT", count);
        return row;
    }

    private List<ProcessDef> defsOfRoles(List<String> roleIds) {
        List<ProcessDef> l = new ArrayList<ProcessDef>();
        for (ProcessDef d : store.defs()) {
            if (roleIds != null && !Collections.disjoint(roleIds, Arrays.asList(d.roles.split(",")))) {
                l.add(d);
            }
        }
        return l;
    }

    /** One page (1-based; rows 0 = all) of the list, with the total count. */
    static <T> QueryRespBean<T> page(List<T> all, PageParameter p) {
        PageParameter out = p == null ? new PageParameter() : p;
        int size = out.getRows() < 1 ? all.size() : out.getRows();
        int from = Math.min(all.size(), Math.max(out.getPage(), 1) * size - size);
        QueryRespBean<T> r = new QueryRespBean<T>();
        r.setResult(new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size))));
        out.setTotalCount(all.size());
        r.setPageParameter(out);
        return r;
    }
}
