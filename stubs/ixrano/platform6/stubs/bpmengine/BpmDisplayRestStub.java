// Stand-in for the remote BPM engine: its display service (/api/bpm/bpmengine/bpmDisplay), answering from the state of EngineStore.
package ixrano.platform6.stubs.bpmengine;

import ixrano.platform6.api.bpmbusiness.vo.BpmFormImpl;
import ixrano.platform6.api.bpmbusiness.vo.ButtonVo;
import ixrano.platform6.api.sysuser.SysRoleAPI;
import ixrano.platform6.bpmclient.dto.org.impl.TaskVoForUserSelect;
import ixrano.platform6.bpmclient.dto.org.impl.UserImpl;
import ixrano.platform6.bpmclient.dto.sys.BpmCatalogVo;
import ixrano.platform6.bpmclient.dto.sys.ProcessDefInfoVo;
import ixrano.platform6.bpmclient.dto.sys.TaskVo;
import ixrano.platform6.bpmclient.dto.sys.TrackVo;
import ixrano.platform6.bpmclient.dto.sys.TransitionVo;
import ixrano.platform6.core.rest.msg.Muti1Bean;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.Muti5Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.stubs.bpmengine.display.DisplayRows;
import ixrano.platform6.stubs.bpmengine.display.FigureTrack;
import ixrano.platform6.stubs.bpmengine.model.ActivityRecord;
import ixrano.platform6.stubs.bpmengine.model.Actor;
import ixrano.platform6.stubs.bpmengine.model.EngineException;
import ixrano.platform6.stubs.bpmengine.model.Execution;
import ixrano.platform6.stubs.bpmengine.model.Focus;
import ixrano.platform6.stubs.bpmengine.model.IdeaRecord;
import ixrano.platform6.stubs.bpmengine.model.Instance;
import ixrano.platform6.stubs.bpmengine.model.Node;
import ixrano.platform6.stubs.bpmengine.model.ProcessDef;
import ixrano.platform6.stubs.bpmengine.model.Task;
import ixrano.platform6.stubs.bpmengine.model.Transition;


import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import static ixrano.platform6.stubs.bpmengine.EngineStore.empty;
import static ixrano.platform6.stubs.bpmengine.EngineStore.firstNonEmpty;
import static ixrano.platform6.stubs.bpmengine.EngineStore.str;

@RestController
@RequestMapping("/api/bpm/bpmengine/bpmDisplay")
public class BpmDisplayRestStub extends EngineRest {

    /** Root of the start tree: the catalogs hang under it, processes without a catalog sit in it. */
    public static final String ROOT_CATALOG = "0";

    @Autowired
    private EngineStore store;

    @Autowired(required = false)
    private SysRoleAPI sysRoleAPI;

    @Autowired(required = false)
    private JdbcTemplate jdbcTemplate;

    // ---------------------------------------------------------------- todo, finished and focus lists

    /** dto1 page, dto2 size, dto3 filter (userId, taskFinished "1" = finished else to do, taskType "0" task / "1" reader, ...). */
    @PostMapping("/getTodos/v1")
    public ResponseMsg<Map<String, Object>> getTodos(@RequestBody Muti3Bean<Integer, Integer, Map<String, String>> b) {
        boolean finished = "1".equals(DisplayRows.get(b.getDto3(), "taskFinished"));
        return ok(taskPage(b, finished));
    }

    @PostMapping("/getTodosUnionDraft/v1")
    public ResponseMsg<Map<String, Object>> getTodosUnionDraft(@RequestBody Muti3Bean<Integer, Integer, Map<String, String>> b) {
        return ok(taskPage(b, false));
    }

    @PostMapping("/getFinishTodos/v1")
    public ResponseMsg<Map<String, Object>> getFinishTodos(@RequestBody Muti3Bean<Integer, Integer, Map<String, String>> b) {
        return ok(taskPage(b, true));
    }

    /** The tasks the user follows, latest mark first; taskFinished "0"/"1" keeps the open / the finished ones. */
    @PostMapping("/getFocusedTask/v1")
    public ResponseMsg<Map<String, Object>> getFocusedTask(@RequestBody Muti3Bean<Integer, Integer, Map<String, String>> b) {
        Map<String, String> f = b.getDto3();
        String userId = requireUser(f);
        String finished = DisplayRows.get(f, "taskFinished");
        List<Focus> marks = store.focuses(userId);
        Collections.reverse(marks);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Focus mark : marks) {
            Task t = store.task(mark.taskId);
            if (t != null && (finished == null || finished.equals(t.isTodo() ? "0" : "1")) && DisplayRows.taskMatches(store, t, f)) {
                Map<String, Object> row = DisplayRows.taskRow(store, t, userId);
                row.put("focusId", mark.id);
                row.put("focusTime", DisplayRows.time(mark.time));
                rows.add(row);
            }
        }
        return ok(DisplayRows.page(rows, pageNo(b), pageSize(b), "rows"));
    }

    /** taskType "0" = the user's open tasks, "1" = open reader tasks, else both. */
    @GetMapping("/getTaskByUserId/v1/{userId}/{taskType}")
    public ResponseMsg<List<Map<String, Object>>> getTaskByUserId(@PathVariable String userId, @PathVariable String taskType) {
        return ok(openTaskRows(userId, taskType));
    }

    @GetMapping("/getAllTaskByUserId/v1/{userId}")
    public ResponseMsg<List<Map<String, Object>>> getAllTaskByUserId(@PathVariable String userId) {
        return ok(openTaskRows(userId, null));
    }

    @GetMapping("/hasTask/v1/{userId}/{taskType}")
    public ResponseMsg<String> hasTask(@PathVariable String userId, @PathVariable String taskType) {
        return ok(String.valueOf(!openTaskRows(userId, taskType).isEmpty()));
    }

    /** Body {formId, userId, entryId}: the tasks of the form's instances (or of the entry), the user's open ones first. */
    @PostMapping("/getProcessDetailParameter/v1")
    public ResponseMsg<List<Map<String, Object>>> getProcessDetailParameter(@RequestBody Map<String, String> b) {
        String userId = b.get("userId");
        List<Instance> instances = empty(b.get("entryId")) ? store.instancesByFormId(b.get("formId"))
                : Collections.singletonList(store.resolveInstance(b.get("entryId")));
        List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> open = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> rest = new ArrayList<Map<String, Object>>();
        for (Instance inst : instances) {
            List<Task> tasks = store.tasks(inst.id);
            Collections.reverse(tasks);
            for (Task t : tasks) {
                if (Task.CANCELLED.equals(t.state)) {
                    continue;
                }
                Map<String, Object> row = DisplayRows.taskRow(store, t, userId);
                (t.isTodo() ? (t.assignee.equals(userId) ? mine : open) : rest).add(row);
            }
        }
        mine.addAll(open);
        mine.addAll(rest);
        return ok(mine);
    }

    // ---------------------------------------------------------------- instance lists, performance

    /** The instances the user started or has a task in, filtered (catalogId, pdId, state, startDate..., definename, entryName). */
    @PostMapping("/getProcessEntryListByPage/v1")
    public ResponseMsg<Map<String, Object>> getProcessEntryListByPage(@RequestBody Muti3Bean<Integer, Integer, Map<String, String>> b) {
        Map<String, String> f = b.getDto3();
        String userId = DisplayRows.get(f, "userId");
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        List<Instance> all = store.instances();
        Collections.reverse(all);
        for (Instance inst : all) {
            if ((userId == null || involved(inst, userId)) && DisplayRows.instanceMatches(store, inst, f, true)) {
                rows.add(DisplayRows.instanceRow(store, inst, userId));
            }
        }
        return ok(DisplayRows.page(rows, pageNo(b), pageSize(b), "dataList"));
    }

    /** The instances where the user has an open task (isFinished "1": where the user finished one), filtered like the entry list. */
    @PostMapping("/getTodoInstanceListByPage/v1")
    public ResponseMsg<Map<String, Object>> getTodoInstanceListByPage(@RequestBody Muti3Bean<Integer, Integer, Map<String, String>> b) {
        Map<String, String> f = b.getDto3();
        String userId = requireUser(f);
        boolean finished = "1".equals(DisplayRows.get(f, "isFinished"));
        Set<String> ids = new LinkedHashSet<String>();
        for (Task t : finished ? store.done(userId) : store.todo(userId)) {
            ids.add(t.instanceId);
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (String id : ids) {
            Instance inst = store.instance(id);
            if (inst != null && DisplayRows.instanceMatches(store, inst, f, true)) {
                rows.add(DisplayRows.instanceRow(store, inst, userId));
            }
        }
        return ok(DisplayRows.page(rows, pageNo(b), pageSize(b), "dataList"));
    }

    /** Body {userId}: per process the user worked in, how many instances started, tasks open and done, and the hours a done task took on average. */
    @PostMapping("/getProcessPersonalPerformance/v1")
    public ResponseMsg<List<Map<String, String>>> getProcessPersonalPerformance(@RequestBody Map<String, String> b) {
        String userId = b.get("userId");
        if (empty(userId)) {
            throw new EngineException("no userId given");
        }
        Map<String, long[]> counts = new LinkedHashMap<String, long[]>();
        for (Instance inst : store.instances()) {
            if (userId.equals(inst.starter)) {
                count(counts, inst.defId)[0]++;
            }
            for (Task t : store.tasks(inst.id)) {
                if (t.assignee.equals(userId) && Task.KIND_TASK.equals(t.kind)) {
                    long[] c = count(counts, inst.defId);
                    if (t.isTodo()) {
                        c[1]++;
                    } else if (Task.DONE.equals(t.state)) {
                        c[2]++;
                        c[3] += t.endTime.getTime() - t.createTime.getTime();
                    }
                }
            }
        }
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map.Entry<String, long[]> e : counts.entrySet()) {
            ProcessDef def = store.requireDef(e.getKey());
            long[] c = e.getValue();
            Map<String, String> row = new LinkedHashMap<String, String>();
            row.put("processDefId", def.id);
            row.put("processDefName", def.name);
            row.put("startCount", String.valueOf(c[0]));
            row.put("todoCount", String.valueOf(c[1]));
            row.put("doneCount", String.valueOf(c[2]));
            row.put("averageHours", c[2] == 0 ? "0" : String.format("%.2f", c[3] / (double) c[2] / 3600000d));
            rows.add(row);
        }
        return ok(rows);
    }

    // ---------------------------------------------------------------- start tree, definitions

    /** dto1 = parent id; the catalogs of the definitions hang under ROOT_CATALOG ("0"). */
    @PostMapping("/getBpmCatalogByParentId/v1")
    public ResponseMsg<List<BpmCatalogVo>> getBpmCatalogByParentId(@RequestBody Muti1Bean<String> b) {
        List<BpmCatalogVo> l = new ArrayList<BpmCatalogVo>();
        if (ROOT_CATALOG.equals(b.getDto1())) {
            for (Map.Entry<String, String> e : store.catalogs().entrySet()) {
                BpmCatalogVo vo = new BpmCatalogVo();
                vo.setDbid(e.getKey());
                vo.setName(e.getValue());
                vo.setParentId(ROOT_CATALOG);
                l.add(vo);
            }
        }
        return ok(l);
    }

    /** dto1 = catalog id; ROOT_CATALOG gives the definitions without a catalog. */
    @PostMapping("/getProcessByCatalogId/v1")
    public ResponseMsg<List<ProcessDefInfoVo>> getProcessByCatalogId(@RequestBody Muti1Bean<String> b) {
        List<ProcessDefInfoVo> l = new ArrayList<ProcessDefInfoVo>();
        for (ProcessDef d : latest(store.defs())) {
            if (ROOT_CATALOG.equals(b.getDto1()) ? empty(d.catalogId) : d.catalogId != null && d.catalogId.equals(b.getDto1())) {
                l.add(defInfo(d));
            }
        }
        return ok(l);
    }

    /** dto1 formCode, dto2 userId, dto3 form data, dto4 custom, dto5 org identity: the latest definitions bound to the form. */
    @PostMapping("/findProcessDefinitionByFormCode/v1")
    public ResponseMsg<List<ProcessDefInfoVo>> findProcessDefinitionByFormCode(
            @RequestBody Muti5Bean<String, String, Map<String, Object>, Boolean, String> b) {
        return ok(defsByFormCode(b.getDto1()));
    }

    @PostMapping("/findProcessDefinitionByFormCodeWithForbid/v1")
    public ResponseMsg<List<ProcessDefInfoVo>> findProcessDefinitionByFormCodeWithForbid(
            @RequestBody Muti5Bean<String, String, Map<String, Object>, Boolean, String> b) {
        return ok(defsByFormCode(b.getDto1()));
    }

    @GetMapping("/getProcessStarForm/v1/{pdId}")
    public ResponseMsg<BpmFormImpl> getProcessStarForm(@PathVariable String pdId) {
        ProcessDef d = store.requireDef(pdId);
        BpmFormImpl form = new BpmFormImpl();
        form.setId(d.formCode);
        form.setFormCode(d.formCode);
        form.setFormName(d.name);
        form.setFormUrl(d.formUrl);
        form.setRemark(d.description);
        return ok(form);
    }

    /** dto1 = definition id or key (or an instance id): whether it has steps after the draft whose users can be set in advance. */
    @PostMapping("/getStepUserDefined/v1")
    public ResponseMsg<Boolean> getStepUserDefined(@RequestBody Muti1Bean<String> b) {
        ProcessDef d = defOf(b.getDto1());
        Node first = d.firstTask();
        for (Node n : d.nodes.values()) {
            if (n.isTask() && n != first) {
                return ok(true);
            }
        }
        return ok(false);
    }

    /** Body {id}: the definition file of the instance, or of the definition so named. */
    @PostMapping("/getProcessXml/v1")
    public ResponseMsg<byte[]> getProcessXml(@RequestBody Map<String, String> b) {
        return ok(defOf(b.get("id")).xml.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- tracks

    /** Character track: every task of the instance (not the cancelled ones), with its idea as message. */
    @GetMapping("/getCharacterTracks/v1/{processInstanceId}")
    public ResponseMsg<List<Map<String, Object>>> getCharacterTracks(@PathVariable String processInstanceId) {
        return ok(trackRows(store.resolveInstance(processInstanceId)));
    }

    /** Body {processInstanceId, firstResult, maxResults}: {total, rows}. */
    @PostMapping("/getCharacterTracks/v1")
    public ResponseMsg<Map<String, Object>> getCharacterTracksPage(@RequestBody Map<String, Object> b) {
        Instance inst = store.resolveInstance(str(b.get("processInstanceId")));
        return ok(DisplayRows.slice(trackRows(inst), integer(b.get("firstResult")), integer(b.get("maxResults"))));
    }

    /** Body: the tracks (dbid = task id, message); each message becomes the idea of that task's user. */
    @PostMapping("/updateTrackIdea/v1/{processInstanceId}")
    public ResponseMsg<String> updateTrackIdea(@PathVariable String processInstanceId, @RequestBody List<TrackVo> tracks) {
        Instance inst = store.resolveInstance(processInstanceId);
        int n = 0;
        for (TrackVo vo : tracks) {
            Task t = store.requireTask(vo.getDbid());
            if (!t.instanceId.equals(inst.id)) {
                throw new EngineException("task " + t.id + " is not in instance " + inst.id);
            }
            if (!empty(vo.getMessage()) || ideaOf(t) != null) {
                store.writeIdea(t.assignee, inst.id, t.id, vo.getMessage());
                n++;
            }
        }
        return ok(String.valueOf(n));
    }

    @GetMapping("/getHistoryActivityTrack/v1/{processInstanceId}")
    public ResponseMsg<List<Map<String, Object>>> getHistoryActivityTrack(@PathVariable String processInstanceId) {
        return ok(historyRows(store.resolveInstance(processInstanceId)));
    }

    /** Body {processInstanceId, firstResult, maxResults}: the node visits as {total, rows}. */
    @PostMapping("/getHistoryActivityTrack/v1")
    public ResponseMsg<Map<String, Object>> getHistoryActivityTrackPage(@RequestBody Map<String, Object> b) {
        Instance inst = store.resolveInstance(str(b.get("processInstanceId")));
        return ok(DisplayRows.slice(historyRows(inst), integer(b.get("firstResult")), integer(b.get("maxResults"))));
    }

    /** The node visits of the instance. */
    private List<Map<String, Object>> historyRows(Instance inst) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (ActivityRecord r : store.history(inst.id)) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("dbid", r.id);
            m.put("executionId", r.executionId);
            m.put("activityName", r.activity);
            m.put("activityAlias", r.alias);
            m.put("activityType", r.type);
            m.put("startTime", DisplayRows.time(r.startTime));
            m.put("endTime", DisplayRows.time(r.endTime));
            m.put("transition", r.transition);
            m.put("userId", r.userId);
            m.put("userName", empty(r.userId) ? null : store.userName(r.userId));
            m.put("message", r.message);
            m.put("duration", r.endTime == null ? null : (r.endTime.getTime() - r.startTime.getTime()) / 1000);
            rows.add(m);
        }
        return rows;
    }

    /** Every node of the definition: its box, type, name and state (current / history / none), with who holds it now. */
    @GetMapping("/getCoordinate/v1/{processInstanceId}")
    public ResponseMsg<Map<String, Map<String, Object>>> getCoordinate(@PathVariable String processInstanceId) {
        Instance inst = store.resolveInstance(processInstanceId);
        Set<String> current = currentNodes(inst);
        Set<String> visited = visitedNodes(inst);
        Map<String, Map<String, Object>> m = new LinkedHashMap<String, Map<String, Object>>();
        for (Node n : store.defOf(inst).nodes.values()) {
            Map<String, Object> c = new LinkedHashMap<String, Object>();
            c.put("x", n.x);
            c.put("y", n.y);
            c.put("width", n.w);
            c.put("height", n.h);
            c.put("type", n.type);
            c.put("activityName", n.name);
            c.put("activityAlias", n.alias);
            c.put("state", current.contains(n.name) ? "current" : visited.contains(n.name) ? "history" : "none");
            List<String> users = new ArrayList<String>();
            for (Task t : store.openTasks(inst.id)) {
                if (t.activity.equals(n.name) && Task.KIND_TASK.equals(t.kind)) {
                    users.add(t.assigneeName);
                }
            }
            c.put("assignees", users);
            m.put(n.name, c);
        }
        return ok(m);
    }

    /** currentXY / historyXY: "x,y,w,h" of the current and the visited nodes; onlineXY: the points "x1,y1,x2,y2,..." of each transition taken. */
    @GetMapping("/getGraphTrackCoordinate/v1/{processInstanceId}")
    public ResponseMsg<Map<String, List<String>>> getGraphTrackCoordinate(@PathVariable String processInstanceId) {
        Instance inst = store.resolveInstance(processInstanceId);
        ProcessDef def = store.defOf(inst);
        Set<String> current = currentNodes(inst);
        List<String> cur = new ArrayList<String>();
        List<String> hist = new ArrayList<String>();
        for (String name : visitedNodes(inst)) {
            Node n = def.node(name);
            if (n != null) {
                (current.contains(name) ? cur : hist).add(n.x + "," + n.y + "," + n.w + "," + n.h);
            }
        }
        List<String> lines = new ArrayList<String>();
        for (String key : takenTransitions(inst)) {
            String[] ends = key.split("->");
            Node from = def.node(ends[0]);
            Node to = def.node(ends[1]);
            StringBuilder s = new StringBuilder();
            for (int[] p : FigureTrack.line(from, to, from.transition(to.name))) {
                s.append(s.length() == 0 ? "" : ",").append(p[0]).append(',').append(p[1]);
            }
            lines.add(s.toString());
        }
        Map<String, List<String>> m = new LinkedHashMap<String, List<String>>();
        m.put("currentXY", cur);
        m.put("historyXY", hist);
        m.put("onlineXY", lines);
        return ok(m);
    }

    /** Body {id}: the diagram of the instance as PNG bytes. */
    @PostMapping("/getFigureTrack/v1")
    public ResponseMsg<byte[]> getFigureTrack(@RequestBody Map<String, String> b) throws IOException {
        Instance inst = store.resolveInstance(b.get("id"));
        return ok(FigureTrack.png(store.defOf(inst), currentNodes(inst), visitedNodes(inst), takenTransitions(inst)));
    }

    /** Per task step, per execution (branch) that held it, the users who had it (cancelled tasks left out). */
    @GetMapping("/getForeachExecution/v1/{processInstanceId}")
    public ResponseMsg<Map<String, Map<String, List<UserImpl>>>> getForeachExecution(@PathVariable String processInstanceId) {
        Instance inst = store.resolveInstance(processInstanceId);
        Map<String, Map<String, List<UserImpl>>> m = new LinkedHashMap<String, Map<String, List<UserImpl>>>();
        for (Task t : store.tasks(inst.id)) {
            if (!Task.KIND_TASK.equals(t.kind) || Task.CANCELLED.equals(t.state)) {
                continue;
            }
            Map<String, List<UserImpl>> byExecution = m.get(t.activity);
            if (byExecution == null) {
                m.put(t.activity, byExecution = new LinkedHashMap<String, List<UserImpl>>());
            }
            List<UserImpl> users = byExecution.get(t.executionId);
            if (users == null) {
                byExecution.put(t.executionId, users = new ArrayList<UserImpl>());
            }
            boolean seen = false;
            for (UserImpl u : users) {
                seen |= u.getId().equals(t.assignee);
            }
            if (!seen) {
                users.add(user(new Actor(t.assignee, t.assigneeName, t.deptId, t.deptName)));
            }
        }
        return ok(m);
    }

    /** dto1 instance id, dto2 execution id: what the step the execution is at is about, where it stands and who holds it. */
    @PostMapping("/getActivityRemark/v1")
    public ResponseMsg<String> getActivityRemark(@RequestBody Muti2Bean<String, String> b) {
        Execution ex = store.resolveExecution(firstNonEmpty(b.getDto2(), b.getDto1()));
        Instance inst = store.requireInstance(ex.instanceId);
        ProcessDef def = store.defOf(inst);
        if (Instance.ENDED.equals(inst.state)) {
            return ok(def.name + ": ended at " + alias(def, inst.endActivity) + " on " + DisplayRows.time(inst.endTime));
        }
        List<String> holders = new ArrayList<String>();
        for (Task t : store.openTasks(inst.id)) {
            if (Task.KIND_TASK.equals(t.kind) && t.executionId.equals(ex.id)) {
                holders.add(t.assigneeName + " (since " + DisplayRows.time(t.createTime) + ")");
            }
        }
        Node n = def.node(ex.activity);
        List<String> next = new ArrayList<String>();
        for (Transition t : n == null ? Collections.<Transition>emptyList() : n.transitions) {
            next.add((empty(t.name) ? "" : t.name + " -> ") + alias(def, t.to));
        }
        return ok(def.name + ": " + alias(def, ex.activity) + (holders.isEmpty() ? "" : ", held by " + String.join(", ", holders))
                + (next.isEmpty() ? "" : "; next: " + String.join(", ", next)));
    }

    // ---------------------------------------------------------------- opening a task form

    /** Body {processInstanceId, executionId}: the instance, its definition and the step the execution is at. */
    @PostMapping("/getBpmContent/v1")
    public ResponseMsg<Map<String, Object>> getBpmContent(@RequestBody Map<String, String> b) {
        String id = firstNonEmpty(b.get("executionId"), b.get("processInstanceId"));
        Execution ex = store.resolveExecution(id);
        Instance inst = store.requireInstance(ex.instanceId);
        if (!empty(b.get("processInstanceId")) && !inst.id.equals(store.resolveInstance(b.get("processInstanceId")).id)) {
            throw new EngineException("execution " + ex.id + " is not in instance " + b.get("processInstanceId"));
        }
        ProcessDef def = store.defOf(inst);
        Node n = def.node(ex.activity);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("processInstanceId", inst.id);
        m.put("executionId", ex.id);
        m.put("activityName", ex.activity);
        m.put("activityAlias", n == null ? ex.activity : n.alias);
        m.put("activityType", n == null ? null : n.type);
        m.put("processDefId", def.id);
        m.put("processDefKey", def.key);
        m.put("processDefName", def.name);
        m.put("formId", inst.formId);
        m.put("formCode", inst.formCode);
        m.put("formUrl", def.formUrl);
        m.put("title", inst.title);
        m.put("state", inst.state);
        m.put("starter", inst.starter);
        m.put("starterName", inst.starterName);
        m.put("startTime", DisplayRows.time(inst.startTime));
        return ok(m);
    }

    /** Body {processInstanceId, executionId, taskId, userId}: the buttons the user has on the task ("_currentOperUser" if it is the user's open task). */
    @PostMapping("/getOperateRights/v1")
    public ResponseMsg<List<ButtonVo>> getOperateRights(@RequestBody Map<String, String> b) {
        Instance inst = store.resolveInstance(firstNonEmpty(b.get("processInstanceId"), b.get("executionId"), b.get("taskId")));
        String userId = b.get("userId");
        Task t = empty(b.get("taskId")) ? null : store.requireTask(b.get("taskId"));
        if (t != null && !t.instanceId.equals(inst.id)) {
            throw new EngineException("task " + t.id + " is not in instance " + inst.id);
        }
        if (t == null) {
            for (Task o : store.openTasks(inst.id)) {
                if (o.assignee.equals(userId) && (t == null || o.executionId.equals(b.get("executionId")))) {
                    t = o;
                }
            }
        }
        return ok(buttons(inst, t, userId));
    }

    /** Body: a todo page {total, rows}; the buttons of each row's task for its user, keyed "taskId&&userId". */
    @SuppressWarnings("unchecked")
    @PostMapping("/doBatchGetButtons/v1")
    public ResponseMsg<Map<String, List<ButtonVo>>> doBatchGetButtons(@RequestBody Map<String, Object> b) {
        Map<String, List<ButtonVo>> m = new LinkedHashMap<String, List<ButtonVo>>();
        Object rows = b.get("rows");
        for (Object o : rows instanceof List ? (List<Object>) rows : Collections.emptyList()) {
            Map<String, Object> row = (Map<String, Object>) o;
            Task t = store.requireTask(str(row.get("dbid")));
            String userId = firstNonEmpty(str(row.get("assignee")), t.assignee);
            m.put(t.id + "&&" + userId, buttons(store.requireInstance(t.instanceId), t, userId));
        }
        return ok(m);
    }

    /** dto1 instance id, dto2 task id (empty: the first open task of the instance). */
    @PostMapping("/getTaskById/v1")
    public ResponseMsg<TaskVo> getTaskById(@RequestBody Muti2Bean<String, String> b) {
        Instance inst = store.resolveInstance(firstNonEmpty(b.getDto1(), b.getDto2()));
        Task t = null;
        if (!empty(b.getDto2())) {
            t = store.requireTask(b.getDto2());
        } else if (!store.openTasks(inst.id).isEmpty()) {
            t = store.openTasks(inst.id).get(0);
        }
        if (t == null || !t.instanceId.equals(inst.id)) {
            throw new EngineException("no task " + b.getDto2() + " in instance " + inst.id);
        }
        return ok(taskVo(t));
    }

    /** Body: the task id as a JSON string. */
    @PostMapping("/getTaskByTaskId/v1")
    public ResponseMsg<TaskVo> getTaskByTaskId(@RequestBody String body) {
        return ok(taskVo(store.requireTask(text(body))));
    }

    @GetMapping("/getTaskUrl/v1/{processInstanceId}/{userId}")
    public ResponseMsg<String> getTaskUrl(@PathVariable String processInstanceId, @PathVariable String userId) {
        return ok(store.taskUrl(store.resolveInstance(processInstanceId).id, userId));
    }

    /** dto1 = form id: the users who hold the open tasks of the form's instances. */
    @PostMapping("/getOwnersByFormId/v1")
    public ResponseMsg<List<UserImpl>> getOwnersByFormId(@RequestBody Muti1Bean<String> b) {
        List<Instance> instances = store.instancesByFormId(b.getDto1());
        if (instances.isEmpty()) {
            throw new EngineException("no process instance for form " + b.getDto1());
        }
        Map<String, UserImpl> owners = new LinkedHashMap<String, UserImpl>();
        for (Instance inst : instances) {
            for (Task t : store.openTasks(inst.id)) {
                if (Task.KIND_TASK.equals(t.kind) && !owners.containsKey(t.assignee)) {
                    owners.put(t.assignee, user(new Actor(t.assignee, t.assigneeName, t.deptId, t.deptName)));
                }
            }
        }
        return ok(new ArrayList<UserImpl>(owners.values()));
    }

    /**
     * dto1 the user's secret level, dto2 instance id, dto3 the document's level (else the instance's
     * variable "secretLevel"): whether the user may handle it (platform table sys_secret_relation).
     */
    @PostMapping("/isUserSecretLevel/v1")
    public ResponseMsg<Boolean> isUserSecretLevel(@RequestBody Muti3Bean<String, String, String> b) {
        String level = b.getDto3();
        if (empty(level) && !empty(b.getDto2())) {
            Instance inst = store.resolveInstance(b.getDto2());
            level = firstNonEmpty(str(inst.variables.get("secretLevel")), str(inst.variables.get("secretLevelCode")));
        }
        if (empty(level)) {
            return ok(true);
        }
        if (empty(b.getDto1())) {
            return ok(false);
        }
        if (jdbcTemplate != null) {
            Integer n = jdbcTemplate.queryForObject("select count(*) from sys_secret_relation where user_secret = ? and word_secret = ?",
                    Integer.class, b.getDto1().trim(), level.trim());
            return ok(n != null && n > 0);
        }
        return ok(b.getDto1().trim().compareTo(level.trim()) >= 0);
    }

    /** Body: the execution (or task) id as a JSON string: whether at most one user still has its step to do. */
    @PostMapping("/isLastDealUser/v1")
    public ResponseMsg<Boolean> isLastDealUser(@RequestBody String body) {
        return ok(lastDealUser(store.resolveExecution(text(body))));
    }

    /** Body {processInstanceId, executionId, outcome}: whether the outcome leads (through decisions) to a fork. */
    @PostMapping("/isNextSplitActivity/v1")
    public ResponseMsg<Boolean> isNextSplitActivity(@RequestBody Map<String, String> b) {
        Execution ex = store.resolveExecution(firstNonEmpty(b.get("executionId"), b.get("processInstanceId")));
        Instance inst = store.requireInstance(ex.instanceId);
        ProcessDef def = store.defOf(inst);
        Node n = def.node(ex.activity);
        Transition t = n == null ? null : n.transition(b.get("outcome"));
        t = t != null || n == null ? t : n.defaultTransition();
        Set<String> seen = new HashSet<String>();
        while (t != null) {
            Node to = def.node(t.to);
            if (to == null || !seen.add(to.name)) {
                break;
            }
            if ("fork".equals(to.type)) {
                return ok(true);
            }
            t = "decision".equals(to.type) ? decide(inst, to) : null;
        }
        return ok(false);
    }

    /** Body: the execution (or task) id as a JSON string: the transitions out of its step. */
    @PostMapping("/getTransitionByConditionsVo/v1")
    public ResponseMsg<List<TransitionVo>> getTransitionByConditionsVo(@RequestBody String body) {
        Execution ex = store.resolveExecution(text(body));
        Node n = store.defOf(store.requireInstance(ex.instanceId)).node(ex.activity);
        List<TransitionVo> l = new ArrayList<TransitionVo>();
        for (Transition t : n == null ? Collections.<Transition>emptyList() : n.transitions) {
            TransitionVo vo = new TransitionVo();
            vo.setName(t.name);
            vo.setDestinationName(t.to);
            l.add(vo);
        }
        return ok(l);
    }

    /**
     * Body {processInstanceId, executionId, outcome, type, targetActivityName, userId, taskId}: the
     * current step and, in nextTask, the steps the operation leads to with the users they would get.
     */
    @PostMapping("/getTaskActivityForUserSelect/v1")
    public ResponseMsg<TaskVoForUserSelect> getTaskActivityForUserSelect(@RequestBody Map<String, String> b) {
        Task task = empty(b.get("taskId")) ? null : store.requireTask(b.get("taskId"));
        Execution ex = task != null ? store.execution(task.executionId)
                : store.resolveExecution(firstNonEmpty(b.get("executionId"), b.get("processInstanceId")));
        Instance inst = store.requireInstance(ex.instanceId);
        ProcessDef def = store.defOf(inst);
        Node cur = def.node(task != null ? task.activity : ex.activity);
        TaskVoForUserSelect vo = stepVo(inst, cur, null, 0);
        vo.setLastDealUser(lastDealUser(ex));
        String type = b.get("type");
        String target = b.get("targetActivityName");
        List<TaskVoForUserSelect> next = new ArrayList<TaskVoForUserSelect>();
        if (type != null && type.startsWith("doretreatto")) {
            String back = target;
            if ("doretreattodraft".equals(type)) {
                back = def.firstTask().name;
            } else if ("doretreattoprev".equals(type) || empty(back)) {
                Task prev = lastDone(inst, null, ex.activity);
                back = prev == null ? null : prev.activity;
            }
            Node n = def.node(back);
            if (n == null || !n.isTask()) {
                throw new EngineException("step " + cur.name + " has no step to go back to" + (empty(back) ? "" : " named " + back));
            }
            Task did = lastDone(inst, n.name, null);
            List<Actor> users = did != null ? Collections.singletonList(new Actor(did.assignee, did.assigneeName, did.deptId, did.deptName))
                    : usersOf(inst, n);
            next.add(stepVo(inst, n, users, 1));
        } else {
            List<Node> targets = new ArrayList<Node>();
            if (!empty(target)) {
                Node n = def.node(target);
                if (n == null) {
                    throw new EngineException("no step " + target + " in " + def.id);
                }
                reach(def, inst, n, targets, new HashSet<String>());
            } else if (cur != null) {
                Transition t = cur.transition(b.get("outcome"));
                t = t != null ? t : cur.defaultTransition();
                if (t != null) {
                    reach(def, inst, def.node(t.to), targets, new HashSet<String>());
                }
            }
            for (Node n : targets) {
                next.add(stepVo(inst, n, usersOf(inst, n), next.size() + 1));
            }
        }
        vo.setNextTask(next);
        return ok(vo);
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, Object> taskPage(Muti3Bean<Integer, Integer, Map<String, String>> b, boolean finished) {
        Map<String, String> f = b.getDto3();
        String userId = requireUser(f);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Task t : finished ? store.done(userId) : store.todo(userId)) {
            if (DisplayRows.taskMatches(store, t, f)) {
                rows.add(DisplayRows.taskRow(store, t, userId));
            }
        }
        return DisplayRows.page(rows, pageNo(b), pageSize(b), "rows");
    }

    private List<Map<String, Object>> openTaskRows(String userId, String taskType) {
        Map<String, String> f = new LinkedHashMap<String, String>();
        f.put("taskType", "0".equals(taskType) || "1".equals(taskType) ? taskType : null);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Task t : store.todo(userId)) {
            if (DisplayRows.taskMatches(store, t, f)) {
                rows.add(DisplayRows.taskRow(store, t, userId));
            }
        }
        return rows;
    }

    private static String requireUser(Map<String, String> f) {
        String userId = DisplayRows.get(f, "userId");
        if (userId == null) {
            throw new EngineException("no userId given");
        }
        return userId;
    }

    private static int pageNo(Muti3Bean<Integer, Integer, ?> b) {
        return b.getDto1() == null ? 1 : b.getDto1();
    }

    private static int pageSize(Muti3Bean<Integer, Integer, ?> b) {
        return b.getDto2() == null ? 10 : b.getDto2();
    }

    private static int integer(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : empty(str(o)) ? 0 : Integer.parseInt(str(o).trim());
    }

    private boolean involved(Instance inst, String userId) {
        if (userId.equals(inst.starter)) {
            return true;
        }
        for (Task t : store.tasks(inst.id)) {
            if (t.assignee.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private static long[] count(Map<String, long[]> counts, String defId) {
        long[] c = counts.get(defId);
        if (c == null) {
            counts.put(defId, c = new long[4]);
        }
        return c;
    }

    /** An instance id (or execution or task id), else a definition id or key. */
    private ProcessDef defOf(String id) {
        if (empty(id)) {
            throw new EngineException("no id given");
        }
        ProcessDef d = store.def(id);
        return d != null ? d : store.defOf(store.resolveInstance(id));
    }

    /** Only the latest version of each definition key. */
    static List<ProcessDef> latest(List<ProcessDef> defs) {
        Map<String, ProcessDef> m = new LinkedHashMap<String, ProcessDef>();
        for (ProcessDef d : defs) {
            ProcessDef had = m.get(d.key);
            if (had == null || d.version > had.version) {
                m.put(d.key, d);
            }
        }
        return new ArrayList<ProcessDef>(m.values());
    }

    private List<ProcessDefInfoVo> defsByFormCode(String formCode) {
        List<ProcessDefInfoVo> l = new ArrayList<ProcessDefInfoVo>();
        for (ProcessDef d : latest(store.defsByFormCode(formCode))) {
            l.add(defInfo(d));
        }
        return l;
    }

    static ProcessDefInfoVo defInfo(ProcessDef d) {
        ProcessDefInfoVo vo = new ProcessDefInfoVo();
        vo.setDbid(d.id);
        vo.setName(d.name);
        vo.setFormUrl(d.formUrl);
        return vo;
    }

    private static String alias(ProcessDef def, String name) {
        Node n = def.node(name);
        return n == null ? name : n.alias;
    }

    private IdeaRecord ideaOf(Task t) {
        IdeaRecord last = null;
        for (IdeaRecord r : store.ideas(t.instanceId)) {
            if (t.id.equals(r.taskId) && t.assignee.equals(r.userId)) {
                last = r;
            }
        }
        return last;
    }

    /** The tasks of the instance that were not cancelled, oldest first, with the idea of each. */
    private List<Map<String, Object>> trackRows(Instance inst) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Task t : store.tasks(inst.id)) {
            if (Task.CANCELLED.equals(t.state)) {
                continue;
            }
            IdeaRecord idea = ideaOf(t);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("dbid", t.id);
            m.put("currentActiveName", t.activity);
            m.put("currentActiveAlias", t.activityAlias);
            m.put("message", idea == null ? null : idea.text);
            m.put("taskType", Task.KIND_READER.equals(t.kind) ? "1" : "0");
            m.put("state", t.state);
            m.put("outcome", t.outcome);
            m.put("assignee", t.assignee);
            m.put("assigneeName", t.assigneeName);
            m.put("deptName", t.deptName);
            m.put("fromUser", t.fromUser);
            m.put("createTime", DisplayRows.time(t.createTime));
            m.put("endTime", DisplayRows.time(t.endTime));
            m.put("executionId", t.executionId);
            rows.add(m);
        }
        return rows;
    }

    private Set<String> currentNodes(Instance inst) {
        Set<String> s = new LinkedHashSet<String>();
        for (Task t : store.openTasks(inst.id)) {
            if (Task.KIND_TASK.equals(t.kind)) {
                s.add(t.activity);
            }
        }
        return s;
    }

    private Set<String> visitedNodes(Instance inst) {
        Set<String> s = new LinkedHashSet<String>();
        for (ActivityRecord r : store.history(inst.id)) {
            if (!"sign".equals(r.type)) {
                s.add(r.activity);
            }
        }
        return s;
    }

    /**
     * "from->to" of every transition taken: a visit left by that transition's name, or a fork or
     * join visited whose target was visited too (branches leave those without a record of their own).
     */
    private Set<String> takenTransitions(Instance inst) {
        ProcessDef def = store.defOf(inst);
        Set<String> visited = visitedNodes(inst);
        Set<String> s = new LinkedHashSet<String>();
        for (ActivityRecord r : store.history(inst.id)) {
            Node n = def.node(r.activity);
            if (n == null || "sign".equals(r.type)) {
                continue;
            }
            for (Transition t : n.transitions) {
                boolean byName = r.transition != null && r.transition.equals(t.name);
                boolean gateway = ("fork".equals(n.type) || "join".equals(n.type)) && visited.contains(t.to);
                if (byName || gateway) {
                    s.add(n.name + "->" + t.to);
                }
            }
        }
        return s;
    }

    /** The buttons of a user on a task of an instance, from the instance's state, the task's state and kind, and the step. */
    private List<ButtonVo> buttons(Instance inst, Task t, String userId) {
        List<String> ids = new ArrayList<String>();
        boolean active = Instance.ACTIVE.equals(inst.state);
        boolean own = t != null && t.isTodo() && t.assignee.equals(userId);
        if (own) {
            ids.add("_currentOperUser");
            ids.add("dowriteidea");
            if (active && Task.KIND_TASK.equals(t.kind)) {
                ids.add("dosubmit");
                ids.add("dosupersede");
                ids.add("dotaskreader");
                ids.add("dosupplement");
                if (!t.activity.equals(store.defOf(inst).firstTask().name)) {
                    ids.add("doretreattoprev");
                    ids.add("doretreattodraft");
                    ids.add("doretreattoactivity");
                }
                if (userId.equals(inst.starter)) {
                    ids.add("doend");
                }
            }
        } else if (active && !empty(userId) && canWithdraw(inst, userId)) {
            ids.add("dowithdraw");
        }
        if (active && !empty(userId) && sysRoleAPI != null && sysRoleAPI.isAdministratorByUserId(userId)) {
            for (String admin : new String[] {"doglobaljump", "doglobalreader", "doglobaltransmit", "doend"}) {
                if (!ids.contains(admin)) {
                    ids.add(admin);
                }
            }
        }
        List<ButtonVo> l = new ArrayList<ButtonVo>();
        for (String id : ids) {
            ButtonVo vo = new ButtonVo();
            vo.setId(id);
            l.add(vo);
        }
        return l;
    }

    /** The engine's withdraw rule: what the user sent last is still waiting, untouched. */
    private boolean canWithdraw(Instance inst, String userId) {
        Task last = null;
        for (Task t : store.tasks(inst.id)) {
            if (Task.DONE.equals(t.state) && Task.KIND_TASK.equals(t.kind) && t.assignee.equals(userId)
                    && (last == null || t.doneOrder > last.doneOrder)) {
                last = t;
            }
        }
        if (last == null) {
            return false;
        }
        boolean sent = false;
        for (Task t : store.tasks(inst.id)) {
            if (last.id.equals(t.fromTaskId) && !Task.CANCELLED.equals(t.state)) {
                if (!t.isTodo()) {
                    return false;
                }
                sent = true;
            }
        }
        return sent;
    }

    private boolean lastDealUser(Execution ex) {
        int open = 0;
        for (Task t : store.openTasks(ex.instanceId)) {
            if (Task.KIND_TASK.equals(t.kind) && t.executionId.equals(ex.id)) {
                open++;
            }
        }
        return open <= 1;
    }

    /** The last finished task of the instance at the step (or, with activity null, at any other step than notAt). */
    private Task lastDone(Instance inst, String activity, String notAt) {
        Task last = null;
        for (Task t : store.tasks(inst.id)) {
            if (Task.DONE.equals(t.state) && Task.KIND_TASK.equals(t.kind)
                    && (activity == null ? !t.activity.equals(notAt) : t.activity.equals(activity))
                    && (last == null || t.doneOrder > last.doneOrder)) {
                last = t;
            }
        }
        return last;
    }

    /** The transition a decision takes, as the engine picks it: named by the variable, else the first. */
    private static Transition decide(Instance inst, Node decision) {
        Object v = inst.variables.get(decision.expr != null ? decision.expr : decision.name);
        Transition t = decision.transition(v == null ? null : String.valueOf(v));
        return t != null ? t : decision.defaultTransition();
    }

    /** The task and end nodes a token reaching n arrives at: through decisions as decided, forks to every branch, joins onward. */
    private static void reach(ProcessDef def, Instance inst, Node n, List<Node> out, Set<String> seen) {
        if (n == null || !seen.add(n.name)) {
            return;
        }
        if (n.isTask() || "end".equals(n.type)) {
            out.add(n);
        } else if ("decision".equals(n.type)) {
            Transition t = decide(inst, n);
            if (t != null) {
                reach(def, inst, def.node(t.to), out, seen);
            }
        } else {
            for (Transition t : n.transitions) {
                reach(def, inst, def.node(t.to), out, seen);
                if ("join".equals(n.type)) {
                    break;
                }
            }
        }
    }

    /** The users a step would get without a choice: those set in advance, else the definition's. */
    List<Actor> usersOf(Instance inst, Node n) {
        return n.isTask() ? store.stepUsers(inst, n) : new ArrayList<Actor>();
    }

    private TaskVoForUserSelect stepVo(Instance inst, Node n, List<Actor> users, int order) {
        TaskVoForUserSelect vo = new TaskVoForUserSelect();
        Map<String, String> attr = new LinkedHashMap<String, String>();
        if (n != null) {
            boolean fixed = n.isTask() && (inst.userDefined.containsKey(n.name) || !empty(n.assignee));
            attr.put("activityName", n.name);
            attr.put("activityAlias", n.alias);
            attr.put("activityType", n.type);
            attr.put("userSelectType", fixed ? "auto" : "select");
            attr.put("isAutoGetUser", fixed ? "yes" : "no");
            vo.setActivityType(n.type);
        }
        vo.setCurrentActivityAttr(attr);
        vo.setFormId(inst.formId);
        vo.setProcessKey(inst.key);
        vo.setSecretLevel(str(inst.variables.get("secretLevel")));
        vo.setOrder(String.valueOf(order));
        if (users != null) {
            List<UserImpl> l = new ArrayList<UserImpl>();
            for (Actor a : users) {
                l.add(user(a));
            }
            vo.setUserList(l);
        }
        return vo;
    }

    private TaskVo taskVo(Task t) {
        Instance inst = store.requireInstance(t.instanceId);
        TaskVo vo = new TaskVo();
        vo.setId(t.id);
        vo.setName(t.activity);
        vo.setActivityName(t.activity);
        vo.setProcessInstanceId(inst.id);
        vo.setExecutionId(t.executionId);
        vo.setAssignee(t.assignee);
        vo.setState(t.state);
        vo.setCreateTime(DisplayRows.time(t.createTime));
        vo.setFormId(inst.formId);
        vo.setTaskUrl(store.taskUrl(inst, t.isTodo() ? t : null));
        return vo;
    }
}
