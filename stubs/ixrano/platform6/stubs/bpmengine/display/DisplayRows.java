// Stand-in for the remote BPM engine: turns its tasks and instances into the rows, filters and pages of the display answers.
package ixrano.platform6.stubs.bpmengine.display;

import ixrano.platform6.stubs.bpmengine.EngineStore;
import ixrano.platform6.stubs.bpmengine.model.Instance;
import ixrano.platform6.stubs.bpmengine.model.ProcessDef;
import ixrano.platform6.stubs.bpmengine.model.Task;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DisplayRows {

    private DisplayRows() {
    }

    public static String time(Date d) {
        return d == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    /** A task as the todo, finished and focus lists show it; the keys of HistoryTaskVo come first. */
    public static Map<String, Object> taskRow(EngineStore store, Task t, String viewer) {
        Instance inst = store.requireInstance(t.instanceId);
        ProcessDef def = store.defOf(inst);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("dbid", t.id);
        m.put("executionId", t.executionId);
        m.put("processInstance", inst.id);
        m.put("processDefName", def.name);
        m.put("taskId", t.id);
        m.put("processInstanceId", inst.id);
        m.put("processDefId", def.id);
        m.put("processDefKey", def.key);
        m.put("activityName", t.activity);
        m.put("activityAlias", t.activityAlias);
        m.put("taskTitle", EngineStore.firstNonEmpty(t.title, inst.title));
        m.put("taskType", Task.KIND_READER.equals(t.kind) ? "1" : "0");
        m.put("taskFinished", t.isTodo() ? "0" : "1");
        m.put("state", t.state);
        m.put("outcome", t.outcome);
        m.put("assignee", t.assignee);
        m.put("assigneeName", t.assigneeName);
        m.put("deptId", t.deptId);
        m.put("deptName", t.deptName);
        m.put("fromUser", t.fromUser);
        m.put("fromUserName", EngineStore.empty(t.fromUser) ? null : store.userName(t.fromUser));
        m.put("createTime", time(t.createTime));
        m.put("endTime", time(t.endTime));
        m.put("formId", inst.formId);
        m.put("formCode", inst.formCode);
        m.put("taskUrl", store.taskUrl(inst, t.isTodo() ? t : null));
        m.put("processStarter", inst.starter);
        m.put("processStarterName", inst.starterName);
        m.put("processStartDept", inst.starterDept);
        m.put("processStartDeptName", inst.starterDeptName);
        m.put("processStartTime", time(inst.startTime));
        m.put("processState", inst.state);
        m.put("focused", viewer != null && store.isFocused(t.id, viewer));
        return m;
    }

    /** An instance as the instance lists show it, with where its token is and who holds it. */
    public static Map<String, Object> instanceRow(EngineStore store, Instance inst, String viewer) {
        ProcessDef def = store.defOf(inst);
        List<String> steps = new ArrayList<String>();
        List<String> users = new ArrayList<String>();
        Task mine = null;
        for (Task t : store.openTasks(inst.id)) {
            if (Task.KIND_TASK.equals(t.kind)) {
                if (!steps.contains(t.activityAlias)) {
                    steps.add(t.activityAlias);
                }
                users.add(t.assigneeName);
            }
            if (mine == null && t.assignee.equals(viewer)) {
                mine = t;
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("processInstanceId", inst.id);
        m.put("executionId", inst.executionId);
        m.put("entryName", inst.title);
        m.put("title", inst.title);
        m.put("processDefId", def.id);
        m.put("processDefName", def.name);
        m.put("processDefKey", def.key);
        m.put("catalogId", def.catalogId);
        m.put("catalogName", def.catalogName);
        m.put("formId", inst.formId);
        m.put("formCode", inst.formCode);
        m.put("state", inst.state);
        m.put("starter", inst.starter);
        m.put("starterName", inst.starterName);
        m.put("starterDept", inst.starterDept);
        m.put("starterDeptName", inst.starterDeptName);
        m.put("startTime", time(inst.startTime));
        m.put("endTime", time(inst.endTime));
        m.put("endActivity", inst.endActivity);
        m.put("currentActivities", String.join(",", steps));
        m.put("currentAssignees", String.join(",", users));
        m.put("taskId", mine == null ? null : mine.id);
        m.put("taskUrl", store.taskUrl(inst, mine));
        return m;
    }

    /** The filters of the todo pages that concern a task and its instance; empty values do not filter. */
    public static boolean taskMatches(EngineStore store, Task t, Map<String, String> f) {
        Instance inst = store.instance(t.instanceId);
        if (inst == null) {
            return false;
        }
        String type = get(f, "taskType");
        if (type != null && !type.equals(Task.KIND_READER.equals(t.kind) ? "1" : "0")) {
            return false;
        }
        if (!contains(inst.title, get(f, "taskTitle"))) {
            return false;
        }
        if (!inRange(t.createTime, get(f, "startDateBegin"), get(f, "startDateEnd"))) {
            return false;
        }
        if (!inRange(t.endTime != null ? t.endTime : t.createTime, get(f, "endDateBegin"), get(f, "endDateEnd"))) {
            return false;
        }
        String priority = get(f, "priority");
        if (priority != null && !priority.equals(EngineStore.str(inst.variables.get("priority")))) {
            return false;
        }
        String state = get(f, "businessState");
        if (state != null && !state.equals(EngineStore.str(inst.variables.get("businessState")))) {
            return false;
        }
        return instanceMatches(store, inst, f, false);
    }

    /**
     * The filters that concern an instance (its definition, starter, start time, state, title);
     * in an instance list startDateBegin/End also bound its start, in a task list they bound the task's.
     */
    public static boolean instanceMatches(EngineStore store, Instance inst, Map<String, String> f, boolean instanceList) {
        ProcessDef def = store.defOf(inst);
        String defName = get(f, "processDefName");
        if (defName != null && !defName.equals(def.id) && !defName.equals(def.key) && !contains(def.name, defName)) {
            return false;
        }
        if (!contains(def.name, get(f, "definename")) || !contains(inst.title, get(f, "entryName"))) {
            return false;
        }
        String pdId = get(f, "pdId");
        if (pdId != null && !pdId.equals(def.id) && !pdId.equals(def.key)) {
            return false;
        }
        String catalog = get(f, "catalogId");
        if (catalog != null && !catalog.equals(def.catalogId)) {
            return false;
        }
        String state = get(f, "state");
        if (state != null && !state.equals(inst.state)) {
            return false;
        }
        String starter = get(f, "processStarter");
        if (starter != null && !starter.equals(inst.starter) && !contains(inst.starterName, starter)) {
            return false;
        }
        String createUser = get(f, "createUserId");
        if (createUser != null && !createUser.equals(inst.starter)) {
            return false;
        }
        String dept = firstOf(get(f, "processStartDept"), get(f, "createDeptId"));
        if (dept != null && !dept.equals(inst.starterDept) && !contains(inst.starterDeptName, dept)) {
            return false;
        }
        String begin = get(f, "processStartTimeBegin");
        String end = get(f, "processStartTimeEnd");
        if (instanceList) {
            begin = firstOf(begin, get(f, "startDateBegin"));
            end = firstOf(end, get(f, "startDateEnd"));
        }
        return inRange(inst.startTime, begin, end);
    }

    /** One page of the list, 1-based, as {total, key: rows}. */
    public static Map<String, Object> page(List<Map<String, Object>> all, int pageNo, int pageSize, String key) {
        int size = pageSize < 1 ? 10 : pageSize;
        int from = Math.max(pageNo, 1) * size - size;
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("total", all.size());
        m.put(key, from >= all.size() ? new ArrayList<Map<String, Object>>()
                : new ArrayList<Map<String, Object>>(all.subList(from, Math.min(all.size(), from + size))));
        return m;
    }

    /** Rows firstResult .. firstResult + maxResults of the list, as {total, rows}. */
    public static Map<String, Object> slice(List<?> all, int firstResult, int maxResults) {
        int from = Math.max(firstResult, 0);
        int to = maxResults < 1 ? all.size() : Math.min(all.size(), from + maxResults);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("total", all.size());
        m.put("rows", from >= to ? new ArrayList<Object>() : new ArrayList<Object>(all.subList(from, to)));
        return m;
    }

    public static String get(Map<String, String> f, String key) {
        String v = f == null ? null : f.get(key);
        return EngineStore.empty(v) ? null : v.trim();
    }

    private static String firstOf(String a, String b) {
        return a != null ? a : b;
    }

    private static boolean contains(String value, String part) {
        return part == null || (value != null && value.contains(part));
    }

    /** Day bounds as yyyy-MM-dd (a longer value is cut to the day). */
    private static boolean inRange(Date d, String begin, String end) {
        if (begin == null && end == null) {
            return true;
        }
        if (d == null) {
            return false;
        }
        String day = new SimpleDateFormat("yyyy-MM-dd").format(d);
        return (begin == null || day.compareTo(cut(begin)) >= 0) && (end == null || day.compareTo(cut(end)) <= 0);
    }

    private static String cut(String s) {
        return s.length() > 10 ? s.substring(0, 10) : s;
    }
}
