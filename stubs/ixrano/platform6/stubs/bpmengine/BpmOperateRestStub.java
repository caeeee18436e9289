// Stand-in for the remote BPM engine: its /bpmOperate REST operations, answered from EngineStore.
package ixrano.platform6.stubs.bpmengine;

import ixrano.platform6.bpmclient.dto.sys.BpmSelectPerson;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.stubs.bpmengine.display.DisplayRows;
import ixrano.platform6.stubs.bpmengine.model.Actor;
import ixrano.platform6.stubs.bpmengine.model.EngineException;
import ixrano.platform6.stubs.bpmengine.model.Execution;
import ixrano.platform6.stubs.bpmengine.model.Focus;
import ixrano.platform6.stubs.bpmengine.model.Instance;
import ixrano.platform6.stubs.bpmengine.model.Node;
import ixrano.platform6.stubs.bpmengine.model.ProcessDef;
import ixrano.platform6.stubs.bpmengine.model.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import static ixrano.platform6.stubs.bpmengine.EngineStore.empty;
import static ixrano.platform6.stubs.bpmengine.EngineStore.firstNonEmpty;
import static ixrano.platform6.stubs.bpmengine.EngineStore.str;

/** Request bodies are the callers' positional MutiNBeans (dto1..dtoN), read as maps. */
@RestController
@RequestMapping("/api/bpm/bpmengine/bpmOperate")
public class BpmOperateRestStub extends EngineRest {

    @Autowired
    private EngineStore store;

    @PostMapping("/startProcessInstanceById/v1")
    public ResponseMsg<String> startProcessInstanceById(@RequestBody Map<String, Object> b) {
        return ok(store.start(s(b, 1), s(b, 2), s(b, 3), s(b, 4), vars(b, 5), null).id);
    }

    @PostMapping("/startProcessInstanceByIdForEform/v1")
    public ResponseMsg<String> startProcessInstanceByIdForEform(@RequestBody Map<String, Object> b) {
        return ok(store.start(s(b, 1), s(b, 2), s(b, 3), s(b, 4), vars(b, 5), s(b, 6)).id);
    }

    /** dto3 is the form data: a JSON array starts one instance per element, an object one instance. */
    @PostMapping("/doBatchStart/v1")
    public ResponseMsg<List<String>> doBatchStart(@RequestBody Map<String, Object> b) {
        List<Map<String, Object>> forms = EngineStore.forms(s(b, 3));
        store.requireDef(s(b, 1));
        List<String> ids = new ArrayList<String>();
        for (Map<String, Object> form : forms) {
            ids.add(store.start(s(b, 1), s(b, 2), s(b, 4), s(b, 5), form, null).id);
        }
        return ok(ids);
    }

    @PostMapping("/getTaskUrl/v1")
    public ResponseMsg<String> getTaskUrl(@RequestBody Map<String, Object> b) {
        return ok(store.taskUrl(s(b, 1), s(b, 2)));
    }

    /** dto1 taskId, dto2 user, dto3 dept, dto4 outcome, dto5 step -> memberships, dto7 variables, dto8 idea, dto10 instance. */
    @PostMapping("/completeTask/v1")
    public ResponseMsg<String> completeTask(@RequestBody Map<String, Object> b) {
        Task t = store.requireTask(s(b, 1));
        if (!empty(s(b, 10)) && !s(b, 10).equals(t.instanceId)) {
            throw new EngineException("task " + t.id + " is not in process instance " + s(b, 10));
        }
        return ok(newTaskIds(t.instanceId, () -> store.complete(t.id, s(b, 2), s(b, 3), s(b, 4), memberships(b.get("dto5")), vars(b, 7), s(b, 8))));
    }

    /** Like completing the execution's open tasks along the transition named in dto2. */
    @PostMapping("/signalState/v1")
    public ResponseMsg<String> signalState(@RequestBody Map<String, Object> b) {
        Execution ex = store.resolveExecution(s(b, 1));
        store.signal(ex.id, s(b, 2), vars(b, 3));
        return ok(ex.id);
    }

    /** dto1 instance, dto2 execution, dto3 target step, dto4 memberships, dto6 idea, dto8 variables, dto9 user, dto10 dept. */
    @PostMapping("/doJump/v1")
    public ResponseMsg<String> doJump(@RequestBody Map<String, Object> b) {
        String at = firstNonEmpty(s(b, 2), s(b, 1));
        return ok(newTaskIds(store.resolveInstance(at).id, () -> store.jump(at, s(b, 3), s(b, 9), s(b, 10), memberships(b.get("dto4")), vars(b, 8), s(b, 6))));
    }

    @PostMapping("/doJump2/v1")
    public ResponseMsg<String> doJump2(@RequestBody Map<String, Object> b) {
        return ok(newTaskIds(store.resolveInstance(s(b, 1)).id, () -> store.jump(s(b, 1), s(b, 2), null, null, null, vars(b, 3), null)));
    }

    /** dto1 execution, dto2 memberships, dto4 idea, dto6 user, dto7 dept, dto8 instance. */
    @PostMapping("/rejectToFirstAct/v1")
    public ResponseMsg<String> rejectToFirstAct(@RequestBody Map<String, Object> b) {
        String at = firstNonEmpty(s(b, 1), s(b, 8));
        return ok(newTaskIds(store.resolveInstance(at).id, () -> store.backToFirst(at, s(b, 6), s(b, 7), memberships(b.get("dto2")), s(b, 4))));
    }

    @PostMapping("/rejectToPrevAct/v1")
    public ResponseMsg<String> rejectToPrevAct(@RequestBody Map<String, Object> b) {
        String at = firstNonEmpty(s(b, 1), s(b, 8));
        return ok(newTaskIds(store.resolveInstance(at).id, () -> store.backToPrevious(at, s(b, 6), s(b, 7), memberships(b.get("dto2")), s(b, 4))));
    }

    /** As rejectToPrevAct, with the wanted step in dto9. */
    @PostMapping("/rejectToWantAct/v1")
    public ResponseMsg<String> rejectToWantAct(@RequestBody Map<String, Object> b) {
        String at = firstNonEmpty(s(b, 1), s(b, 8));
        return ok(newTaskIds(store.resolveInstance(at).id, () -> store.backTo(at, s(b, 9), s(b, 6), s(b, 7), memberships(b.get("dto2")), s(b, 4))));
    }

    @PostMapping("/rejectToActivityAct/v1")
    public ResponseMsg<String> rejectToActivityAct(@RequestBody Map<String, Object> b) {
        return rejectToWantAct(b);
    }

    /** dto1 execution, dto4 idea, dto7 user, dto8 dept, dto9 instance. */
    @PostMapping("/withdrawCurrAct/v1")
    public ResponseMsg<String> withdrawCurrAct(@RequestBody Map<String, Object> b) {
        String at = firstNonEmpty(s(b, 9), s(b, 1));
        return ok(newTaskIds(store.resolveInstance(at).id, () -> store.withdraw(at, s(b, 7), s(b, 8), s(b, 4))));
    }

    /** dto1 execution, dto2 user ids to take off the step, dto6 user, dto8 instance. */
    @PostMapping("/withdrawActAssignee/v1")
    public ResponseMsg<Map<String, Object>> withdrawActAssignee(@RequestBody Map<String, Object> b) {
        List<String> ids = new ArrayList<String>();
        for (Object o : asList(b.get("dto2"))) {
            ids.add(str(o));
        }
        String at = firstNonEmpty(s(b, 1), s(b, 8));
        return ok(summary(store.resolveInstance(at), taskIds(store.removeAssignees(at, ids, s(b, 6)))));
    }

    /** dto1 execution, dto2 step -> memberships to add, dto7 user, dto9 instance. */
    @PostMapping("/supplementAssignee/v1")
    public ResponseMsg<Map<String, Object>> supplementAssignee(@RequestBody Map<String, Object> b) {
        List<Actor> add = new ArrayList<Actor>();
        for (List<Actor> l : memberships(b.get("dto2")).values()) {
            add.addAll(l);
        }
        String at = firstNonEmpty(s(b, 1), s(b, 9));
        return ok(summary(store.resolveInstance(at), taskIds(store.supplement(at, add, s(b, 7)))));
    }

    /** dto1 execution, dto2 from user, dto3 to user, dto5 idea, dto7 variables (activityName), dto8 user, dto10 instance. */
    @PostMapping("/supersede/v1")
    public ResponseMsg<Map<String, Object>> supersede(@RequestBody Map<String, Object> b) {
        String at = firstNonEmpty(s(b, 1), s(b, 10));
        Task t = store.supersede(at, s(b, 2), s(b, 3), str(vars(b, 7).get("activityName")), s(b, 8), s(b, 5));
        return ok(summary(store.requireInstance(t.instanceId), Collections.singletonList(t.id)));
    }

    /** dto1 instance, dto2 execution, dto3 step, dto4 from user, dto5 {"user": memberships}, dto7 idea: reader tasks. */
    @PostMapping("/transmit/v1")
    public ResponseMsg<Map<String, Object>> transmit(@RequestBody Map<String, Object> b) {
        List<Actor> to = new ArrayList<Actor>();
        for (List<Actor> l : memberships(b.get("dto5")).values()) {
            to.addAll(l);
        }
        String at = firstNonEmpty(s(b, 2), s(b, 1));
        List<Task> made = store.readers(at, s(b, 3), firstNonEmpty(s(b, 4), s(b, 10)), to, s(b, 7));
        return ok(summary(store.resolveInstance(at), taskIds(made)));
    }

    /** dto1 instance, dto2 execution, dto3 step, dto4 from user, dto5 user ids: reader tasks. */
    @PostMapping("/reader/v1")
    public ResponseMsg<Map<String, Object>> reader(@RequestBody Map<String, Object> b) {
        List<Actor> to = new ArrayList<Actor>();
        for (Object o : asList(b.get("dto5"))) {
            to.add(store.actor(str(o), null));
        }
        String at = firstNonEmpty(s(b, 2), s(b, 1));
        List<Task> made = store.readers(at, s(b, 3), firstNonEmpty(s(b, 4), s(b, 8)), to, null);
        return ok(summary(store.resolveInstance(at), taskIds(made)));
    }

    @PostMapping("/taskreader/v1")
    public ResponseMsg<Map<String, Object>> taskreader(@RequestBody Map<String, Object> b) {
        return reader(b);
    }

    /** dto1 user, dto2 instance, dto3 task, dto4 idea text; answers the idea's id. */
    @PostMapping("/writeIdea/v1")
    public ResponseMsg<String> writeIdea(@RequestBody Map<String, Object> b) {
        return ok(store.writeIdea(s(b, 1), s(b, 2), s(b, 3), s(b, 4)).id);
    }

    /** dto1 execution (or instance), dto2 user, dto3 idea. */
    @PostMapping("/endProcessInstance/v1")
    public ResponseMsg<Map<String, Object>> endProcessInstance(@RequestBody Map<String, Object> b) {
        Instance inst = store.end(s(b, 1), s(b, 2), s(b, 3));
        return ok(summary(inst, Collections.<String>emptyList()));
    }

    @PostMapping("/suspend/v1")
    public ResponseMsg<Map<String, Object>> suspend(@RequestBody Map<String, Object> b) {
        return ok(summary(store.suspend(s(b, 1)), Collections.<String>emptyList()));
    }

    @PostMapping("/resume/v1")
    public ResponseMsg<Map<String, Object>> resume(@RequestBody Map<String, Object> b) {
        return ok(summary(store.resume(s(b, 1)), Collections.<String>emptyList()));
    }

    /** dto1 instance, dto2 step, dto3 user, dto4 idea (or the id of the task signed); answers the track's id. */
    @PostMapping("/signTrack/v1")
    public ResponseMsg<String> signTrack(@RequestBody Map<String, Object> b) {
        return ok(store.sign(s(b, 1), s(b, 2), s(b, 3), s(b, 4)).id);
    }

    /** dto1 form ids (comma separated), dto2 user: that user's open tasks in the instances of those forms. */
    @PostMapping("/getAllHistoryTaskByFormIds/v1")
    public ResponseMsg<List<Map<String, Object>>> getAllHistoryTaskByFormIds(@RequestBody Map<String, Object> b) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (String formId : firstNonEmpty(s(b, 1), "").split("[,;]")) {
            for (Instance inst : store.instancesByFormId(formId.trim())) {
                for (Task t : store.openTasks(inst.id)) {
                    if (Task.KIND_TASK.equals(t.kind) && t.assignee.equals(s(b, 2))) {
                        l.add(DisplayRows.taskRow(store, t, s(b, 2)));
                    }
                }
            }
        }
        return ok(l);
    }

    /** dto1 instance, dto2 step, dto3 JSON array of the chosen users. */
    @PostMapping("/saveUserDefined/v1")
    public ResponseMsg<String> saveUserDefined(@RequestBody Map<String, Object> b) {
        store.parseUsers(s(b, 3));
        store.saveUserDefined(s(b, 1), s(b, 2), s(b, 3));
        return ok(s(b, 1));
    }

    @PostMapping("/getUserDefinedByStepIdAndProcessInstanceId/v1")
    public ResponseMsg<List<BpmSelectPerson>> getUserDefinedByStepIdAndProcessInstanceId(@RequestBody Map<String, Object> b) {
        List<BpmSelectPerson> l = new ArrayList<BpmSelectPerson>();
        List<Actor> users = store.parseUsers(store.userDefined(s(b, 1), s(b, 2)));
        if (!users.isEmpty()) {
            StringBuilder ids = new StringBuilder();
            for (Actor a : users) {
                ids.append(ids.length() == 0 ? "" : ",").append(a.userId);
            }
            BpmSelectPerson p = new BpmSelectPerson();
            p.setId(s(b, 1) + ":" + s(b, 2));
            p.setEntryId(s(b, 1));
            p.setStepId(s(b, 2));
            p.setSelectUserId(ids.toString());
            l.add(p);
        }
        return ok(l);
    }

    /** dto1 task, dto2 instance, dto3 user; answers {"Success": id of the mark}. */
    @PostMapping("/setTodoAsFocusedTask/v1")
    public ResponseMsg<Map<String, String>> setTodoAsFocusedTask(@RequestBody Map<String, Object> b) {
        Focus f = store.focus(s(b, 1), s(b, 2), s(b, 3));
        return ok(Collections.singletonMap("Success", f.id));
    }

    /** dto1 the mark's id or the task's id; answers {"Success": count} or {"Failure": why}. */
    @PostMapping("/cancelTodoAsFocusedTask/v1")
    public ResponseMsg<Map<String, String>> cancelTodoAsFocusedTask(@RequestBody Map<String, Object> b) {
        int n = store.unfocus(s(b, 1));
        return ok(n > 0 ? Collections.singletonMap("Success", String.valueOf(n))
                : Collections.singletonMap("Failure", "no follow mark " + s(b, 1)));
    }

    /** Body {"assignee": userId}: removes all the user's marks. */
    @PostMapping("/cleanTodoAsFocusedTask/v1")
    public ResponseMsg<Map<String, String>> cleanTodoAsFocusedTask(@RequestBody Map<String, Object> b) {
        if (empty(str(b.get("assignee")))) {
            throw new EngineException("no assignee given");
        }
        return ok(Collections.singletonMap("Success", String.valueOf(store.clearFocus(str(b.get("assignee"))))));
    }

    /** dto1 instance, dto2 execution, dto3 target step. */
    @PostMapping("/validateDestActiviity/v1")
    public ResponseMsg<Boolean> validateDestActiviity(@RequestBody Map<String, Object> b) {
        return ok(store.canReach(s(b, 1), s(b, 2), s(b, 3)));
    }

    /** dto1 form id: the open steps of its latest instance (the end step once ended), name -> display name. */
    @PostMapping("/getActivitynamesByFormid/v1")
    public ResponseMsg<Map<String, String>> getActivitynamesByFormid(@RequestBody Map<String, Object> b) {
        Instance inst = latest(s(b, 1), false);
        Map<String, String> m = new LinkedHashMap<String, String>();
        ProcessDef def = store.defOf(inst);
        for (Task t : store.openTasks(inst.id)) {
            if (Task.KIND_TASK.equals(t.kind)) {
                m.put(t.activity, t.activityAlias);
            }
        }
        if (m.isEmpty() && inst.endActivity != null) {
            Node n = def.node(inst.endActivity);
            m.put(inst.endActivity, n == null ? inst.endActivity : n.alias);
        }
        return ok(m);
    }

    @PostMapping("/deleteProcessInstanceCascade/v1")
    public ResponseMsg<Void> deleteProcessInstanceCascade(@RequestBody Map<String, Object> b) {
        store.delete(s(b, 1));
        return ok(null);
    }

    @PostMapping("/deleteProcessInstanceByFormId/v1")
    public ResponseMsg<Void> deleteProcessInstanceByFormId(@RequestBody Map<String, Object> b) {
        store.deleteByFormId(s(b, 1));
        return ok(null);
    }

    /** The form's latest instance, ended or not. */
    @PostMapping("/getInstanceIdByFormid/v1")
    public ResponseMsg<String> getInstanceIdByFormid(@RequestBody Map<String, Object> b) {
        return ok(latest(s(b, 1), false).id);
    }

    /** The form's latest instance that has not ended. */
    @PostMapping("/getInstanceIdByFormidForRun/v1")
    public ResponseMsg<String> getInstanceIdByFormidForRun(@RequestBody Map<String, Object> b) {
        return ok(latest(s(b, 1), true).id);
    }

    /** dto1 task, dto2 instance (optional): finishes the task (a normal task goes on along its first transition). */
    @PostMapping("/finishTodo/admin/v1")
    public ResponseMsg<String> finishTodoAdmin(@RequestBody Map<String, Object> b) {
        Task t = store.requireTask(s(b, 1));
        if (!empty(s(b, 2)) && !s(b, 2).equals(t.instanceId)) {
            throw new EngineException("task " + t.id + " is not in process instance " + s(b, 2));
        }
        store.complete(t.id, t.assignee, t.deptId, null, null, null, null);
        return ok(t.id);
    }

    @PostMapping("/finishTodoNew/v1")
    public ResponseMsg<String> finishTodoNew(@RequestBody Map<String, Object> b) {
        return finishTodoAdmin(b);
    }

    /**
     * dto1 form id, dto2 user, dto3 dept: sends the form's running instance back to its first step and,
     * as the client fetches nothing after a batch retreat, posts the instance's history rows to its ClientWriteRest.
     */
    @PostMapping("/doBatchRetreat/v1")
    public ResponseMsg<String> doBatchRetreat(@RequestBody Map<String, Object> b) {
        Instance inst = latest(s(b, 1), true);
        store.backToFirst(inst.id, s(b, 2), s(b, 3), null, null);
        store.writeBack(inst);
        return ok(inst.id);
    }

    // ---------------------------------------------------------------- helpers

    private Instance latest(String formId, boolean running) {
        Instance found = null;
        for (Instance i : store.instancesByFormId(formId)) {
            if (!running || !Instance.ENDED.equals(i.state)) {
                found = i;
            }
        }
        if (found == null) {
            throw new EngineException("no " + (running ? "running " : "") + "process instance for form " + formId);
        }
        return found;
    }

    /** Ids of the tasks created since the instance had 'before' tasks, comma separated. */
    /** Runs the operation on the instance and answers the ids of the tasks it created, comma-separated. */
    private String newTaskIds(String instanceId, Runnable operation) {
        int before = store.tasks(instanceId).size();
        operation.run();
        List<Task> all = store.tasks(instanceId);
        StringBuilder b = new StringBuilder();
        for (Task t : all.subList(Math.min(before, all.size()), all.size())) {
            b.append(b.length() == 0 ? "" : ",").append(t.id);
        }
        return b.toString();
    }

    private static List<String> taskIds(List<Task> l) {
        List<String> ids = new ArrayList<String>();
        for (Task t : l) {
            ids.add(t.id);
        }
        return ids;
    }

    /** What an operation left behind: the instance, its state and open steps, and the tasks it made. */
    private Map<String, Object> summary(Instance inst, List<String> taskIds) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("processInstanceId", inst.id);
        m.put("executionId", inst.executionId);
        m.put("state", inst.state);
        List<String> open = new ArrayList<String>();
        for (Task t : store.openTasks(inst.id)) {
            if (Task.KIND_TASK.equals(t.kind) && !open.contains(t.activity)) {
                open.add(t.activity);
            }
        }
        m.put("activityNames", open);
        m.put("taskIds", taskIds);
        return m;
    }

    /**
     * Step name -> users from a Map of membership lists as the client sends them
     * ({"user": {"id", "name", "deptId"...}, "dept": {"id", "name"}}).
     */
    private Map<String, List<Actor>> memberships(Object o) {
        Map<String, List<Actor>> m = new LinkedHashMap<String, List<Actor>>();
        for (Map.Entry<String, Object> e : asMap(o).entrySet()) {
            List<Actor> l = new ArrayList<Actor>();
            for (Object item : asList(e.getValue())) {
                Map<String, Object> ms = asMap(item);
                Map<String, Object> u = asMap(ms.get("user"));
                Map<String, Object> d = asMap(ms.get("dept"));
                String userId = str(u.get("id"));
                if (!empty(userId)) {
                    Actor a = store.actor(userId, firstNonEmpty(str(d.get("id")), str(u.get("deptId"))));
                    l.add(a);
                }
            }
            m.put(e.getKey(), l);
        }
        return m;
    }

    private static String s(Map<String, Object> b, int n) {
        Object v = b == null ? null : b.get("dto" + n);
        return v == null ? null : String.valueOf(v);
    }

    private static Map<String, Object> vars(Map<String, Object> b, int n) {
        return new HashMap<String, Object>(asMap(b.get("dto" + n)));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : Collections.<String, Object>emptyMap();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> asList(Object o) {
        return o instanceof List ? (List<Object>) o : Collections.emptyList();
    }
}
