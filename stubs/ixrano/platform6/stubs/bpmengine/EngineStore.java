// Stand-in for the remote BPM engine: its definitions (defs/*.xml) and its whole state in memory, with every operation.
package ixrano.platform6.stubs.bpmengine;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysuser.SysDeptAPI;
import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.api.sysuser.SysUserDeptPositionAPI;
import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.stubs.bpmengine.model.ActivityRecord;
import ixrano.platform6.stubs.bpmengine.model.Actor;
import ixrano.platform6.stubs.bpmengine.model.EngineException;
import ixrano.platform6.stubs.bpmengine.model.Execution;
import ixrano.platform6.stubs.bpmengine.model.Focus;
import ixrano.platform6.stubs.bpmengine.model.IdeaRecord;
import ixrano.platform6.stubs.bpmengine.model.Instance;
import ixrano.platform6.stubs.bpmengine.model.Node;
import ixrano.platform6.stubs.bpmengine.model.ProcessDef;
import ixrano.platform6.stubs.bpmengine.model.Relation;
import ixrano.platform6.stubs.bpmengine.model.Task;
import ixrano.platform6.stubs.bpmengine.model.Transition;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.stereotype.Component;
import org.springframework.util.StreamUtils;

@Component
public class EngineStore {

    public static final String DEFS = "classpath*:ixrano/platform6/stubs/bpmengine/defs/*.xml";

    private final AtomicLong seq = new AtomicLong(10000);
    private final Map<String, ProcessDef> defs = new LinkedHashMap<String, ProcessDef>();
    private final Map<String, Instance> instances = new LinkedHashMap<String, Instance>();
    private final Map<String, Execution> executions = new LinkedHashMap<String, Execution>();
    private final Map<String, Task> tasks = new LinkedHashMap<String, Task>();
    private final List<ActivityRecord> records = new ArrayList<ActivityRecord>();
    private final List<IdeaRecord> ideas = new ArrayList<IdeaRecord>();
    private final Map<String, Focus> focuses = new LinkedHashMap<String, Focus>();

    private static final Logger log = LoggerFactory.getLogger(EngineStore.class);

    @Autowired(required = false)
    private SysUserAPI sysUserAPI;
    @Autowired(required = false)
    private SysDeptAPI sysDeptAPI;
    @Autowired(required = false)
    private SysUserDeptPositionAPI sysUserDeptPositionAPI;

    public EngineStore() {
        try {
            for (Resource r : new PathMatchingResourcePatternResolver(getClass().getClassLoader()).getResources(DEFS)) {
                try (InputStream in = r.getInputStream()) {
                    ProcessDef d = parse(StreamUtils.copyToString(in, StandardCharsets.UTF_8));
                    defs.put(d.id, d);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot load the process definitions " + DEFS, e);
        }
    }

    /** Reads one jPDL-style definition file. */
    public static ProcessDef parse(String xml) throws Exception {
        SAXReader reader = new SAXReader();
        Document doc = reader.read(new StringReader(xml));
        Element root = doc.getRootElement();
        ProcessDef d = new ProcessDef();
        d.key = root.attributeValue("key");
        d.name = root.attributeValue("name");
        d.version = Integer.parseInt(root.attributeValue("version", "1"));
        d.id = d.key + "-" + d.version;
        d.formCode = root.attributeValue("formCode");
        d.formUrl = root.attributeValue("formUrl");
        d.catalogId = root.attributeValue("catalog");
        d.catalogName = root.attributeValue("catalogName", d.catalogId);
        d.description = root.attributeValue("description", "");
        d.roles = root.attributeValue("roles", "");
        d.xml = xml;
        for (Element e : root.elements()) {
            Node n = new Node();
            n.type = e.getName();
            n.name = e.attributeValue("name");
            n.alias = e.attributeValue("alias", n.name);
            n.assignee = e.attributeValue("assignee");
            n.expr = e.attributeValue("expr");
            String[] g = e.attributeValue("g", "0,0,0,0").split(",");
            n.x = Integer.parseInt(g[0].trim());
            n.y = Integer.parseInt(g[1].trim());
            n.w = Integer.parseInt(g[2].trim());
            n.h = Integer.parseInt(g[3].trim());
            for (Element t : e.elements("transition")) {
                n.transitions.add(new Transition(t.attributeValue("name", ""), t.attributeValue("to"), t.attributeValue("g", "")));
            }
            d.nodes.put(n.name, n);
        }
        return d;
    }

    // ---------------------------------------------------------------- definitions

    /** By id ("approve-1") or by key (latest version); null if unknown. */
    public synchronized ProcessDef def(String idOrKey) {
        if (idOrKey == null) {
            return null;
        }
        ProcessDef d = defs.get(idOrKey);
        if (d != null) {
            return d;
        }
        for (ProcessDef x : defs.values()) {
            if (idOrKey.equals(x.key) && (d == null || x.version > d.version)) {
                d = x;
            }
        }
        return d;
    }

    public ProcessDef requireDef(String idOrKey) {
        ProcessDef d = def(idOrKey);
        if (d == null) {
            throw new EngineException("no process definition " + idOrKey);
        }
        return d;
    }

    public synchronized List<ProcessDef> defs() {
        return new ArrayList<ProcessDef>(defs.values());
    }

    public synchronized List<ProcessDef> defsByFormCode(String formCode) {
        List<ProcessDef> l = new ArrayList<ProcessDef>();
        for (ProcessDef d : defs.values()) {
            if (d.formCode != null && d.formCode.equals(formCode)) {
                l.add(d);
            }
        }
        return l;
    }

    public synchronized List<ProcessDef> defsByCatalog(String catalogId) {
        List<ProcessDef> l = new ArrayList<ProcessDef>();
        for (ProcessDef d : defs.values()) {
            if (d.catalogId != null && d.catalogId.equals(catalogId)) {
                l.add(d);
            }
        }
        return l;
    }

    /** catalog id -> catalog name, in definition order */
    public synchronized Map<String, String> catalogs() {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (ProcessDef d : defs.values()) {
            if (d.catalogId != null) {
                m.put(d.catalogId, d.catalogName);
            }
        }
        return m;
    }

    public ProcessDef defOf(Instance inst) {
        return requireDef(inst.defId);
    }

    // ---------------------------------------------------------------- lookups

    public synchronized Instance instance(String id) {
        return id == null ? null : instances.get(id);
    }

    public synchronized Instance requireInstance(String id) {
        Instance i = instance(id);
        if (i == null) {
            throw new EngineException("no process instance " + id);
        }
        return i;
    }

    public synchronized Execution execution(String id) {
        return id == null ? null : executions.get(id);
    }

    public synchronized Task task(String id) {
        return id == null ? null : tasks.get(id);
    }

    public synchronized Task requireTask(String id) {
        Task t = task(id);
        if (t == null) {
            throw new EngineException("no task " + id);
        }
        return t;
    }

    /**
     * The execution named by an execution id, a task id or an instance id (then the one holding
     * open tasks, else the root one).
     */
    public synchronized Execution resolveExecution(String id) {
        if (id == null || id.isEmpty()) {
            throw new EngineException("no execution id given");
        }
        Execution ex = executions.get(id);
        if (ex != null) {
            return ex;
        }
        Task t = tasks.get(id);
        if (t != null) {
            return executions.get(t.executionId);
        }
        Instance inst = instances.get(id);
        if (inst != null) {
            for (Task o : openTasks(inst.id)) {
                if (Task.KIND_TASK.equals(o.kind)) {
                    return executions.get(o.executionId);
                }
            }
            return executions.get(inst.executionId);
        }
        throw new EngineException("no execution " + id);
    }

    /** The instance named by an instance, execution or task id. */
    public synchronized Instance resolveInstance(String id) {
        Instance inst = instance(id);
        return inst != null ? inst : requireInstance(resolveExecution(id).instanceId);
    }

    public synchronized List<Instance> instances() {
        return new ArrayList<Instance>(instances.values());
    }

    public synchronized List<Instance> instancesByFormId(String formId) {
        List<Instance> l = new ArrayList<Instance>();
        for (Instance i : instances.values()) {
            if (i.formId != null && i.formId.equals(formId)) {
                l.add(i);
            }
        }
        return l;
    }

    public synchronized List<Execution> executions(String instanceId) {
        List<Execution> l = new ArrayList<Execution>();
        for (Execution e : executions.values()) {
            if (e.instanceId.equals(instanceId)) {
                l.add(e);
            }
        }
        return l;
    }

    /** Every task of an instance, in creation order. */
    public synchronized List<Task> tasks(String instanceId) {
        List<Task> l = new ArrayList<Task>();
        for (Task t : tasks.values()) {
            if (t.instanceId.equals(instanceId)) {
                l.add(t);
            }
        }
        return l;
    }

    public synchronized List<Task> openTasks(String instanceId) {
        List<Task> l = new ArrayList<Task>();
        for (Task t : tasks.values()) {
            if (t.instanceId.equals(instanceId) && t.isTodo()) {
                l.add(t);
            }
        }
        return l;
    }

    /** The tasks (normal and reader) a user has to do, newest first. */
    public synchronized List<Task> todo(String userId) {
        List<Task> l = new ArrayList<Task>();
        for (Task t : tasks.values()) {
            if (t.isTodo() && t.assignee.equals(userId)) {
                l.add(0, t);
            }
        }
        return l;
    }

    /** The tasks a user has finished, last finished first. */
    public synchronized List<Task> done(String userId) {
        List<Task> l = new ArrayList<Task>();
        for (Task t : tasks.values()) {
            if (Task.DONE.equals(t.state) && t.assignee.equals(userId)) {
                l.add(t);
            }
        }
        Collections.sort(l, (a, b) -> Long.compare(b.doneOrder, a.doneOrder));
        return l;
    }

    /** The history (node visits and sign tracks) of an instance, in order. */
    public synchronized List<ActivityRecord> history(String instanceId) {
        List<ActivityRecord> l = new ArrayList<ActivityRecord>();
        for (ActivityRecord r : records) {
            if (r.instanceId.equals(instanceId)) {
                l.add(r);
            }
        }
        return l;
    }

    public synchronized List<IdeaRecord> ideas(String instanceId) {
        List<IdeaRecord> l = new ArrayList<IdeaRecord>();
        for (IdeaRecord r : ideas) {
            if (r.instanceId.equals(instanceId)) {
                l.add(r);
            }
        }
        return l;
    }

    public synchronized List<Focus> focuses(String userId) {
        List<Focus> l = new ArrayList<Focus>();
        for (Focus f : focuses.values()) {
            if (f.userId.equals(userId)) {
                l.add(f);
            }
        }
        return l;
    }

    public synchronized boolean isFocused(String taskId, String userId) {
        for (Focus f : focuses.values()) {
            if (f.taskId.equals(taskId) && f.userId.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /** The definition's form URL with the ids of the user's open task (any open task when userId is empty). */
    public synchronized String taskUrl(String instanceId, String userId) {
        Instance inst = requireInstance(instanceId);
        Task mine = null;
        for (Task t : openTasks(inst.id)) {
            if (userId == null || userId.isEmpty() || t.assignee.equals(userId)) {
                mine = t;
                break;
            }
        }
        return taskUrl(inst, mine);
    }

    public String taskUrl(Instance inst, Task t) {
        String url = defOf(inst).formUrl;
        StringBuilder b = new StringBuilder(url).append(url.contains("?") ? "&" : "?");
        b.append("processInstanceId=").append(inst.id).append("&formId=").append(inst.formId);
        if (t != null) {
            b.append("&taskId=").append(t.id).append("&executionId=").append(t.executionId)
                    .append("&activityName=").append(t.activity);
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- users (platform database, through the platform APIs)

    /** A user with the given department (or the user's chief department), names read from the platform database. */
    public Actor actor(String userId, String deptId) {
        String name = userName(userId);
        if (deptId == null || deptId.isEmpty()) {
            deptId = chiefDeptId(userId);
        }
        return new Actor(userId, name, deptId, deptName(deptId));
    }

    public String userName(String userId) {
        String n = null;
        try {
            n = userId == null || sysUserAPI == null ? null : sysUserAPI.getSysUserNameById(userId);
        } catch (RuntimeException e) {
            log.warn("no name for user " + userId, e);
        }
        return n == null ? userId : n;
    }

    public String chiefDeptId(String userId) {
        try {
            SysDept d = userId == null || sysUserDeptPositionAPI == null ? null : sysUserDeptPositionAPI.getChiefDeptBySysUserId(userId);
            return d == null ? null : d.getId();
        } catch (RuntimeException e) {
            log.warn("no chief department for user " + userId, e);
            return null;
        }
    }

    public String deptName(String deptId) {
        String n = null;
        try {
            n = deptId == null || sysDeptAPI == null ? null : sysDeptAPI.getSysDeptNameBySysDeptId(deptId, SessionHelper.DEFAULT_LANGUAGE_CODE);
        } catch (RuntimeException e) {
            log.warn("no name for department " + deptId, e);
        }
        return n == null ? deptId : n;
    }

    // ---------------------------------------------------------------- operations

    /** Starts an instance; the token runs from the start node to the first task (the starter's draft). */
    public synchronized Instance start(String defIdOrKey, String formCode, String userId, String deptId,
                                       Map<String, Object> vars, String title) {
        ProcessDef def = requireDef(defIdOrKey);
        if (empty(userId)) {
            throw new EngineException("no start user given");
        }
        Instance inst = new Instance();
        inst.id = nextId();
        inst.defId = def.id;
        inst.key = def.key;
        inst.formCode = empty(formCode) ? def.formCode : formCode;
        if (vars != null) {
            inst.variables.putAll(vars);
        }
        inst.formId = firstNonEmpty(str(inst.variables.get("formId")), str(inst.variables.get("id")), inst.id);
        Actor a = actor(userId, deptId);
        inst.starter = a.userId;
        inst.starterName = a.userName;
        inst.starterDept = a.deptId;
        inst.starterDeptName = a.deptName;
        inst.title = firstNonEmpty(title, str(inst.variables.get("title")), def.name + " - " + a.userName);
        inst.startTime = new Date();
        instances.put(inst.id, inst);
        Execution ex = newExecution(inst, null);
        inst.executionId = ex.id;
        Node s = def.startNode();
        ex.activity = s.name;
        openRecord(inst, ex, s);
        leave(inst, ex, s.defaultTransition(), userId, null, null);
        return inst;
    }

    /**
     * Finishes a task. A reader task just ends. A normal task moves the token along the outcome
     * (transition name or target; else the first) once no other user of the step still has it to do;
     * the next steps' users are the chosen ones (step name -> users), else the definition's.
     */
    public synchronized Task complete(String taskId, String userId, String deptId, String outcome,
                                      Map<String, List<Actor>> chosen, Map<String, Object> vars, String message) {
        Task t = requireTask(taskId);
        if (!t.isTodo()) {
            throw new EngineException("task " + taskId + " is already " + t.state);
        }
        Instance inst = Task.KIND_READER.equals(t.kind) ? requireInstance(t.instanceId) : requireActive(t.instanceId);
        if (vars != null) {
            inst.variables.putAll(vars);
        }
        String by = empty(userId) ? t.assignee : userId;
        finish(t, Task.DONE, empty(outcome) ? "submit" : outcome);
        addIdea(inst, t, by, deptId, message);
        if (Task.KIND_READER.equals(t.kind)) {
            return t;
        }
        Execution ex = executions.get(t.executionId);
        mergeChoice(ex.pendingChoice, chosen);
        for (Task o : openTasks(inst.id)) {
            if (Task.KIND_TASK.equals(o.kind) && o.executionId.equals(ex.id) && o.activity.equals(t.activity)) {
                return t;
            }
        }
        Map<String, List<Actor>> choice = new LinkedHashMap<String, List<Actor>>(ex.pendingChoice);
        ex.pendingChoice.clear();
        Node n = defOf(inst).node(t.activity);
        Transition tr = n.transition(outcome);
        leave(inst, ex, tr != null ? tr : n.defaultTransition(), by, choice, t.id);
        return t;
    }

    /** Makes an execution leave its current step along the named transition (its open tasks count as done). */
    public synchronized void signal(String executionId, String outcome, Map<String, Object> vars) {
        Execution ex = resolveExecution(executionId);
        Instance inst = requireActive(ex.instanceId);
        if (vars != null) {
            inst.variables.putAll(vars);
        }
        for (Task o : openTasks(inst.id)) {
            if (o.executionId.equals(ex.id) && Task.KIND_TASK.equals(o.kind)) {
                finish(o, Task.DONE, outcome);
            }
        }
        Node n = defOf(inst).node(ex.activity);
        Transition tr = n.transition(outcome);
        leave(inst, ex, tr != null ? tr : n.defaultTransition(), null, null, null);
    }

    /** Sends the token back to the step finished last before the current one, to the user who did it. */
    public synchronized Execution backToPrevious(String executionOrInstanceId, String userId, String deptId,
                                                 Map<String, List<Actor>> chosen, String message) {
        Execution ex = resolveExecution(executionOrInstanceId);
        Instance inst = requireActive(ex.instanceId);
        Task prev = null;
        for (Task t : tasks(inst.id)) {
            if (Task.DONE.equals(t.state) && Task.KIND_TASK.equals(t.kind) && !t.activity.equals(ex.activity)
                    && (prev == null || t.doneOrder > prev.doneOrder)) {
                prev = t;
            }
        }
        if (prev == null) {
            throw new EngineException("step " + ex.activity + " has no previous step");
        }
        return sendBack(inst, ex, prev.activity, userId, deptId, chosen, message, "back");
    }

    /** Sends the token back to the first step (the draft), to the user who did it. */
    public synchronized Execution backToFirst(String executionOrInstanceId, String userId, String deptId,
                                              Map<String, List<Actor>> chosen, String message) {
        Execution ex = resolveExecution(executionOrInstanceId);
        Instance inst = requireActive(ex.instanceId);
        return sendBack(inst, ex, defOf(inst).firstTask().name, userId, deptId, chosen, message, "back");
    }

    /** Sends the token back to a named step, to the chosen users or else those who did it last. */
    public synchronized Execution backTo(String executionOrInstanceId, String activity, String userId, String deptId,
                                         Map<String, List<Actor>> chosen, String message) {
        Execution ex = resolveExecution(executionOrInstanceId);
        Instance inst = requireActive(ex.instanceId);
        Node n = defOf(inst).node(activity);
        if (n == null || !n.isTask()) {
            throw new EngineException("no step " + activity + " to send back to");
        }
        return sendBack(inst, ex, activity, userId, deptId, chosen, message, "back");
    }

    /** Moves the token to any node; tasks go to the chosen users, else the definition's. */
    public synchronized Execution jump(String executionOrInstanceId, String activity, String userId, String deptId,
                                       Map<String, List<Actor>> chosen, Map<String, Object> vars, String message) {
        Execution ex = resolveExecution(executionOrInstanceId);
        Instance inst = requireActive(ex.instanceId);
        Node n = defOf(inst).node(activity);
        if (n == null || "start".equals(n.type)) {
            throw new EngineException("no step " + activity + " to jump to");
        }
        if (vars != null) {
            inst.variables.putAll(vars);
        }
        ex = scope(ex, activity);
        addIdea(inst, ownOpenTask(ex, userId), userId, deptId, message);
        moveTo(inst, ex, n, userId, chosen, "jump");
        return ex;
    }

    /**
     * Takes back what the user sent last, as long as none of the tasks it created has been
     * handled: they are cancelled and the user gets the step again.
     */
    public synchronized Execution withdraw(String executionOrInstanceId, String userId, String deptId, String message) {
        Instance inst = resolveInstance(executionOrInstanceId);
        requireActive(inst.id);
        Task last = null;
        for (Task t : tasks(inst.id)) {
            if (Task.DONE.equals(t.state) && Task.KIND_TASK.equals(t.kind) && t.assignee.equals(userId)
                    && (last == null || t.doneOrder > last.doneOrder)) {
                last = t;
            }
        }
        if (last == null) {
            throw new EngineException("user " + userId + " has sent nothing in instance " + inst.id);
        }
        List<Task> sent = new ArrayList<Task>();
        for (Task t : tasks(inst.id)) {
            if (last.id.equals(t.fromTaskId) && !Task.CANCELLED.equals(t.state)) {
                if (!t.isTodo()) {
                    throw new EngineException("task " + t.id + " has been handled already, it cannot be withdrawn");
                }
                sent.add(t);
            }
        }
        if (sent.isEmpty()) {
            throw new EngineException("nothing sent by task " + last.id + " is waiting, it cannot be withdrawn");
        }
        Execution ex = executions.get(last.executionId);
        for (Task t : sent) {
            if (!isSelfOrAncestor(ex.id, executions.get(t.executionId))) {
                ex = executions.get(t.executionId);
                break;
            }
        }
        Map<String, List<Actor>> me = new LinkedHashMap<String, List<Actor>>();
        me.put(last.activity, Collections.singletonList(actor(userId, firstNonEmpty(deptId, last.deptId))));
        moveTo(inst, ex, defOf(inst).node(last.activity), userId, me, "withdraw");
        addIdea(inst, ownOpenTask(ex, userId), userId, deptId, message);
        return ex;
    }

    /** Removes some users from the current step (their open tasks are cancelled); one must remain. */
    public synchronized List<Task> removeAssignees(String executionOrInstanceId, List<String> userIds, String userId) {
        Execution ex = resolveExecution(executionOrInstanceId);
        requireActive(ex.instanceId);
        List<Task> hit = new ArrayList<Task>();
        int open = 0;
        for (Task t : openTasks(ex.instanceId)) {
            if (Task.KIND_TASK.equals(t.kind) && t.executionId.equals(ex.id)) {
                open++;
                if (userIds != null && userIds.contains(t.assignee)) {
                    hit.add(t);
                }
            }
        }
        if (hit.isEmpty()) {
            throw new EngineException("none of " + userIds + " has step " + ex.activity + " to do");
        }
        if (hit.size() >= open) {
            throw new EngineException("step " + ex.activity + " would be left without a user");
        }
        for (Task t : hit) {
            finish(t, Task.CANCELLED, "withdraw");
        }
        return hit;
    }

    /** Adds users to the current step (a task each, unless they have it already). */
    public synchronized List<Task> supplement(String executionOrInstanceId, List<Actor> actors, String userId) {
        Execution ex = resolveExecution(executionOrInstanceId);
        Instance inst = requireActive(ex.instanceId);
        Node n = defOf(inst).node(ex.activity);
        if (n == null || !n.isTask()) {
            throw new EngineException("the current step " + ex.activity + " takes no users");
        }
        Set<String> have = new HashSet<String>();
        Task sample = null;
        for (Task t : openTasks(inst.id)) {
            if (Task.KIND_TASK.equals(t.kind) && t.executionId.equals(ex.id)) {
                have.add(t.assignee);
                sample = t;
            }
        }
        List<Task> added = new ArrayList<Task>();
        for (Actor a : actors == null ? Collections.<Actor>emptyList() : actors) {
            if (have.add(a.userId)) {
                added.add(newTask(inst, ex, n, a, Task.KIND_TASK, userId, sample == null ? null : sample.fromTaskId));
            }
        }
        if (added.isEmpty()) {
            throw new EngineException("no new user to add to step " + ex.activity);
        }
        return added;
    }

    /** Hands one user's open task (at the given step, if any) to another user. */
    public synchronized Task supersede(String executionOrInstanceId, String fromUser, String toUser, String activity,
                                       String userId, String message) {
        Execution ex = resolveExecution(executionOrInstanceId);
        Instance inst = requireActive(ex.instanceId);
        if (empty(toUser)) {
            throw new EngineException("no user to hand the task to");
        }
        Task old = null;
        for (Task t : openTasks(inst.id)) {
            if (Task.KIND_TASK.equals(t.kind) && t.assignee.equals(fromUser) && (empty(activity) || t.activity.equals(activity))
                    && (old == null || t.executionId.equals(ex.id))) {
                old = t;
            }
        }
        if (old == null) {
            throw new EngineException("user " + fromUser + " has no task to hand on in instance " + inst.id);
        }
        finish(old, Task.CANCELLED, "supersede");
        addIdea(inst, old, fromUser, old.deptId, message);
        Execution oex = executions.get(old.executionId);
        return newTask(inst, oex, defOf(inst).node(old.activity), actor(toUser, null), Task.KIND_TASK, userId, old.fromTaskId);
    }

    /** Gives users a reader task (copy to read) at the named step, or the current one. */
    public synchronized List<Task> readers(String executionOrInstanceId, String activity, String fromUser,
                                           List<Actor> to, String message) {
        Execution ex = resolveExecution(executionOrInstanceId);
        Instance inst = requireInstance(ex.instanceId);
        String act = empty(activity) ? ex.activity : activity;
        Node n = defOf(inst).node(act);
        Set<String> have = new HashSet<String>();
        for (Task t : openTasks(inst.id)) {
            if (Task.KIND_READER.equals(t.kind) && t.activity.equals(act)) {
                have.add(t.assignee);
            }
        }
        List<Task> made = new ArrayList<Task>();
        for (Actor a : to == null ? Collections.<Actor>emptyList() : to) {
            if (have.add(a.userId)) {
                Task t = newTask(inst, ex, n, a, Task.KIND_READER, fromUser, null);
                if (n == null) {
                    t.activity = act;
                    t.activityAlias = act;
                }
                made.add(t);
            }
        }
        if (made.isEmpty()) {
            throw new EngineException("no new reader given");
        }
        addIdea(inst, ownOpenTask(ex, fromUser), fromUser, null, message);
        return made;
    }

    /** Ends an instance at once: the user's own open tasks count as done, the others are cancelled. */
    public synchronized Instance end(String executionOrInstanceId, String userId, String message) {
        Instance inst = resolveInstance(executionOrInstanceId);
        if (Instance.ENDED.equals(inst.state)) {
            throw new EngineException("process instance " + inst.id + " has ended already");
        }
        Execution root = executions.get(inst.executionId);
        addIdea(inst, ownOpenTask(null, userId, inst.id), userId, null, message);
        String at = root.activity;
        for (Task t : openTasks(inst.id)) {
            if (Task.KIND_TASK.equals(t.kind)) {
                at = t.activity;
            }
        }
        endInstance(inst, at, userId, "end");
        return inst;
    }

    public synchronized Instance suspend(String instanceId) {
        Instance inst = requireActive(resolveInstance(instanceId).id);
        inst.state = Instance.SUSPENDED;
        return inst;
    }

    public synchronized Instance resume(String instanceId) {
        Instance inst = resolveInstance(instanceId);
        if (!Instance.SUSPENDED.equals(inst.state)) {
            throw new EngineException("process instance " + inst.id + " is not suspended");
        }
        inst.state = Instance.ACTIVE;
        return inst;
    }

    /** Removes an instance with its executions, tasks, history, ideas and follow marks. */
    public synchronized void delete(String instanceId) {
        Instance inst = requireInstance(instanceId);
        instances.remove(inst.id);
        executions.values().removeIf(e -> e.instanceId.equals(inst.id));
        tasks.values().removeIf(t -> t.instanceId.equals(inst.id));
        records.removeIf(r -> r.instanceId.equals(inst.id));
        ideas.removeIf(r -> r.instanceId.equals(inst.id));
        focuses.values().removeIf(f -> inst.id.equals(f.instanceId));
    }

    public synchronized int deleteByFormId(String formId) {
        List<Instance> l = instancesByFormId(formId);
        if (l.isEmpty()) {
            throw new EngineException("no process instance for form " + formId);
        }
        for (Instance i : l) {
            delete(i.id);
        }
        return l.size();
    }

    /**
     * Records that a user signed at a step (a sign track in the history). The text is an idea,
     * unless it is the id of a task of the instance, which then is the task signed.
     */
    public synchronized ActivityRecord sign(String instanceId, String activity, String userId, String text) {
        Instance inst = resolveInstance(instanceId);
        Task t = task(text);
        if (t != null && !t.instanceId.equals(inst.id)) {
            t = null;
        }
        String act = firstNonEmpty(activity, t == null ? null : t.activity, executions.get(inst.executionId).activity);
        Node n = defOf(inst).node(act);
        ActivityRecord r = new ActivityRecord();
        r.id = nextId();
        r.instanceId = inst.id;
        r.executionId = t == null ? inst.executionId : t.executionId;
        r.activity = act;
        r.alias = n == null ? act : n.alias;
        r.type = "sign";
        r.startTime = r.endTime = new Date();
        r.userId = userId;
        r.transition = "sign";
        r.message = t == null ? text : null;
        records.add(r);
        if (t == null && !empty(text)) {
            addIdea(inst, ownOpenTask(null, userId, inst.id), userId, null, text);
        }
        return r;
    }

    /** Writes (or rewrites) the user's idea on a task. */
    public synchronized IdeaRecord writeIdea(String userId, String instanceId, String taskId, String text) {
        Instance inst = resolveInstance(empty(instanceId) ? taskId : instanceId);
        Task t = task(taskId);
        if (!empty(taskId) && (t == null || !t.instanceId.equals(inst.id))) {
            throw new EngineException("no task " + taskId + " in instance " + inst.id);
        }
        for (IdeaRecord r : ideas) {
            if (r.instanceId.equals(inst.id) && r.userId.equals(userId) && r.taskId != null && r.taskId.equals(taskId)) {
                r.text = text;
                r.time = new Date();
                return r;
            }
        }
        IdeaRecord r = addIdea(inst, t, userId, t == null ? null : t.deptId, text == null ? "" : text);
        if (r == null) {
            throw new EngineException("no idea text given");
        }
        return r;
    }

    /** Sets a follow mark of a user on a task; returns the mark (the existing one if set already). */
    public synchronized Focus focus(String taskId, String instanceId, String userId) {
        Task t = requireTask(taskId);
        for (Focus f : focuses.values()) {
            if (f.taskId.equals(t.id) && f.userId.equals(userId)) {
                return f;
            }
        }
        Focus f = new Focus();
        f.id = nextId();
        f.taskId = t.id;
        f.instanceId = empty(instanceId) ? t.instanceId : instanceId;
        f.userId = userId;
        f.time = new Date();
        focuses.put(f.id, f);
        return f;
    }

    /** Removes the follow marks with that id or on that task; returns how many. */
    public synchronized int unfocus(String focusOrTaskId) {
        int n = 0;
        for (Focus f : new ArrayList<Focus>(focuses.values())) {
            if (f.id.equals(focusOrTaskId) || f.taskId.equals(focusOrTaskId)) {
                focuses.remove(f.id);
                n++;
            }
        }
        return n;
    }

    /** Removes all follow marks of a user; returns how many. */
    public synchronized int clearFocus(String userId) {
        int n = 0;
        for (Focus f : new ArrayList<Focus>(focuses.values())) {
            if (f.userId.equals(userId)) {
                focuses.remove(f.id);
                n++;
            }
        }
        return n;
    }

    /** Whether the token of a running instance can be moved to the step: it exists, is not where the token is, and lies ahead or was visited. */
    public synchronized boolean canReach(String instanceId, String executionId, String target) {
        Execution ex = resolveExecution(empty(executionId) ? instanceId : executionId);
        Instance inst = requireInstance(ex.instanceId);
        ProcessDef def = defOf(inst);
        Node n = def.node(target);
        if (n == null || !Instance.ACTIVE.equals(inst.state) || target.equals(ex.activity) || "start".equals(n.type)) {
            return false;
        }
        for (ActivityRecord r : history(inst.id)) {
            if (target.equals(r.activity)) {
                return true;
            }
        }
        Set<String> seen = new HashSet<String>();
        List<String> todo = new ArrayList<String>(Collections.singletonList(ex.activity));
        while (!todo.isEmpty()) {
            Node x = def.node(todo.remove(0));
            if (x == null || !seen.add(x.name)) {
                continue;
            }
            for (Transition t : x.transitions) {
                if (target.equals(t.to)) {
                    return true;
                }
                todo.add(t.to);
            }
        }
        return false;
    }

    /** Keeps the users chosen in advance for a step of an instance (a JSON array of {userId,userName,deptId,deptName}). */
    public synchronized void saveUserDefined(String instanceId, String step, String usersJson) {
        Instance inst = requireInstance(instanceId);
        if (defOf(inst).node(step) == null) {
            throw new EngineException("no step " + step + " in " + inst.defId);
        }
        if (empty(usersJson)) {
            inst.userDefined.remove(step);
        } else {
            inst.userDefined.put(step, usersJson);
        }
    }

    public synchronized String userDefined(String instanceId, String step) {
        return requireInstance(instanceId).userDefined.get(step);
    }

    public List<Actor> parseUsers(String usersJson) {
        List<Actor> l = new ArrayList<Actor>();
        if (empty(usersJson)) {
            return l;
        }
        try {
            for (Object o : new ObjectMapper().readValue(usersJson, List.class)) {
                Map<?, ?> m = (Map<?, ?>) o;
                String id = str(m.get("userId"));
                if (!empty(id)) {
                    Actor a = actor(id, str(m.get("deptId")));
                    l.add(a);
                }
            }
        } catch (Exception e) {
            throw new EngineException("bad user list " + usersJson);
        }
        return l;
    }

    // ---------------------------------------------------------------- token movement

    private void leave(Instance inst, Execution ex, Transition t, String userId, Map<String, List<Actor>> chosen, String fromTaskId) {
        if (t == null) {
            throw new EngineException("step " + ex.activity + " has no way out");
        }
        closeRecord(ex, t.name, userId);
        Node target = defOf(inst).node(t.to);
        if (target == null) {
            throw new EngineException("transition " + t.name + " leads to unknown node " + t.to);
        }
        arrive(inst, ex, target, userId, chosen, fromTaskId);
    }

    private void arrive(Instance inst, Execution ex, Node n, String userId, Map<String, List<Actor>> chosen, String fromTaskId) {
        ex.activity = n.name;
        ex.active = true;
        openRecord(inst, ex, n);
        if (n.isTask()) {
            for (Actor a : actorsFor(inst, n, chosen)) {
                newTask(inst, ex, n, a, Task.KIND_TASK, userId, fromTaskId);
            }
        } else if ("decision".equals(n.type)) {
            Object v = inst.variables.get(n.expr != null ? n.expr : n.name);
            Transition t = n.transition(v == null ? null : String.valueOf(v));
            leave(inst, ex, t != null ? t : n.defaultTransition(), userId, chosen, fromTaskId);
        } else if ("fork".equals(n.type)) {
            closeRecord(ex, "fork", userId);
            ex.active = false;
            ex.children.clear();
            for (Transition t : n.transitions) {
                Execution c = newExecution(inst, ex);
                c.activity = n.name;
                leave(inst, c, t, userId, chosen, fromTaskId);
            }
        } else if ("join".equals(n.type)) {
            Execution p = executions.get(ex.parentId);
            if (p == null) {
                leave(inst, ex, n.defaultTransition(), userId, chosen, fromTaskId);
                return;
            }
            closeRecord(ex, "join", userId);
            ex.active = false;
            for (String cid : p.children) {
                Execution c = executions.get(cid);
                if (c != null && (c.active || !n.name.equals(c.activity))) {
                    return;
                }
            }
            p.children.clear();
            p.activity = n.name;
            p.active = true;
            leave(inst, p, n.defaultTransition(), userId, chosen, fromTaskId);
        } else if ("end".equals(n.type)) {
            endInstance(inst, n.name, userId, null);
        } else {
            throw new EngineException("unknown node type " + n.type);
        }
    }

    /** The users of a task node: the chosen ones, else those set in advance (douserdefined), else the definition's. */
    private List<Actor> actorsFor(Instance inst, Node n, Map<String, List<Actor>> chosen) {
        List<Actor> l = new ArrayList<Actor>();
        if (chosen != null) {
            List<Actor> c = chosen.get(n.name);
            if ((c == null || c.isEmpty()) && n.alias != null) {
                c = chosen.get(n.alias);
            }
            if (c != null) {
                l.addAll(c);
            }
        }
        if (l.isEmpty()) {
            l.addAll(parseUsers(inst.userDefined.get(n.name)));
        }
        if (l.isEmpty() && n.assignee != null) {
            for (String part : n.assignee.split(",")) {
                part = part.trim();
                if ("${starter}".equals(part)) {
                    l.add(new Actor(inst.starter, inst.starterName, inst.starterDept, inst.starterDeptName));
                } else if (!part.isEmpty()) {
                    l.add(actor(part, null));
                }
            }
        }
        Map<String, Actor> distinct = new LinkedHashMap<String, Actor>();
        for (Actor a : l) {
            if (a != null && !empty(a.userId) && !distinct.containsKey(a.userId)) {
                distinct.put(a.userId, a);
            }
        }
        if (distinct.isEmpty()) {
            throw new EngineException("no user for step " + n.name);
        }
        return new ArrayList<Actor>(distinct.values());
    }

    private Execution sendBack(Instance inst, Execution ex, String activity, String userId, String deptId,
                               Map<String, List<Actor>> chosen, String message, String how) {
        Map<String, List<Actor>> to = new LinkedHashMap<String, List<Actor>>();
        List<Actor> c = chosen == null ? null : chosen.get(activity);
        if (c != null && !c.isEmpty()) {
            to.put(activity, c);
        } else {
            Task did = null;
            for (Task t : tasks(inst.id)) {
                if (Task.DONE.equals(t.state) && Task.KIND_TASK.equals(t.kind) && t.activity.equals(activity)
                        && (did == null || t.doneOrder > did.doneOrder)) {
                    did = t;
                }
            }
            if (did != null) {
                to.put(activity, Collections.singletonList(actor(did.assignee, did.deptId)));
            } else if (activity.equals(defOf(inst).firstTask().name)) {
                to.put(activity, Collections.singletonList(new Actor(inst.starter, inst.starterName, inst.starterDept, inst.starterDeptName)));
            }
        }
        ex = scope(ex, activity);
        addIdea(inst, ownOpenTask(ex, userId), userId, deptId, message);
        moveTo(inst, ex, defOf(inst).node(activity), userId, to, how);
        return ex;
    }

    /** Cancels what the execution and its branches hold and puts the token on the node. */
    private void moveTo(Instance inst, Execution ex, Node n, String userId, Map<String, List<Actor>> chosen, String how) {
        String mine = cancelBranch(inst, ex, userId, how);
        arrive(inst, ex, n, userId, chosen, mine);
    }

    /** Returns the id of the user's own task, which counts as done (so that the user can withdraw the move). */
    private String cancelBranch(Instance inst, Execution ex, String userId, String how) {
        String mine = null;
        for (Task t : openTasks(inst.id)) {
            Execution te = executions.get(t.executionId);
            if (Task.KIND_TASK.equals(t.kind) && isSelfOrAncestor(ex.id, te)) {
                boolean own = t.assignee.equals(userId);
                finish(t, own ? Task.DONE : Task.CANCELLED, how);
                mine = own ? t.id : mine;
            }
        }
        for (Execution e : executions(inst.id)) {
            if (isSelfOrAncestor(ex.id, e)) {
                closeRecord(e, how, userId);
                if (e != ex) {
                    e.active = false;
                }
            }
        }
        ex.children.clear();
        ex.pendingChoice.clear();
        return mine;
    }

    /** A branch of a fork that never visited the target gives way to its parent, so that the whole fork is moved. */
    private Execution scope(Execution ex, String activity) {
        while (ex.parentId != null) {
            boolean visited = false;
            for (ActivityRecord r : records) {
                if (r.executionId.equals(ex.id) && activity.equals(r.activity)) {
                    visited = true;
                }
            }
            if (visited) {
                break;
            }
            ex = executions.get(ex.parentId);
        }
        return ex;
    }

    private boolean isSelfOrAncestor(String ancestorId, Execution e) {
        while (e != null) {
            if (e.id.equals(ancestorId)) {
                return true;
            }
            e = executions.get(e.parentId);
        }
        return false;
    }

    private void endInstance(Instance inst, String at, String userId, String how) {
        for (Task t : openTasks(inst.id)) {
            if (Task.KIND_TASK.equals(t.kind)) {
                finish(t, how != null && t.assignee.equals(userId) ? Task.DONE : Task.CANCELLED, how == null ? "end" : how);
            }
        }
        for (Execution e : executions(inst.id)) {
            closeRecord(e, how, userId);
            e.active = false;
        }
        inst.state = Instance.ENDED;
        inst.endTime = new Date();
        inst.endActivity = at;
    }

    private Execution newExecution(Instance inst, Execution parent) {
        Execution e = new Execution();
        e.id = parent == null ? inst.key + "." + inst.id : parent.id + "." + nextId();
        e.instanceId = inst.id;
        if (parent != null) {
            e.parentId = parent.id;
            parent.children.add(e.id);
        }
        executions.put(e.id, e);
        return e;
    }

    private Task newTask(Instance inst, Execution ex, Node n, Actor a, String kind, String fromUser, String fromTaskId) {
        Task t = new Task();
        t.id = nextId();
        t.instanceId = inst.id;
        t.executionId = ex.id;
        t.activity = n == null ? ex.activity : n.name;
        t.activityAlias = n == null ? t.activity : n.alias;
        t.kind = kind;
        Actor full = a.userName == null || a.deptId == null ? actor(a.userId, a.deptId) : a;
        t.assignee = full.userId;
        t.assigneeName = full.userName;
        t.deptId = full.deptId;
        t.deptName = full.deptName;
        t.createTime = new Date();
        t.fromUser = fromUser;
        t.fromTaskId = fromTaskId;
        tasks.put(t.id, t);
        return t;
    }

    private void finish(Task t, String state, String outcome) {
        t.state = state;
        t.outcome = outcome;
        t.endTime = new Date();
        t.doneOrder = seq.incrementAndGet();
    }

    private void openRecord(Instance inst, Execution ex, Node n) {
        ActivityRecord r = new ActivityRecord();
        r.id = nextId();
        r.instanceId = inst.id;
        r.executionId = ex.id;
        r.activity = n.name;
        r.alias = n.alias;
        r.type = n.type;
        r.startTime = new Date();
        if ("end".equals(n.type)) {
            r.endTime = r.startTime;
        }
        records.add(r);
    }

    private void closeRecord(Execution ex, String transition, String userId) {
        for (int i = records.size() - 1; i >= 0; i--) {
            ActivityRecord r = records.get(i);
            if (r.executionId.equals(ex.id) && r.endTime == null) {
                r.endTime = new Date();
                r.transition = transition;
                r.userId = userId;
                return;
            }
        }
    }

    private IdeaRecord addIdea(Instance inst, Task t, String userId, String deptId, String text) {
        if (text == null || text.trim().isEmpty() || empty(userId)) {
            return null;
        }
        Actor a = actor(userId, firstNonEmpty(deptId, t == null || !userId.equals(t.assignee) ? null : t.deptId));
        IdeaRecord r = new IdeaRecord();
        r.id = nextId();
        r.instanceId = inst.id;
        r.taskId = t == null ? null : t.id;
        r.activity = t == null ? executions.get(inst.executionId).activity : t.activity;
        Node n = defOf(inst).node(r.activity);
        r.activityAlias = n == null ? r.activity : n.alias;
        r.userId = a.userId;
        r.userName = a.userName;
        r.deptId = a.deptId;
        r.deptName = a.deptName;
        r.text = text;
        r.code = firstNonEmpty(str(inst.variables.get("ideaCode")), r.activity);
        r.time = new Date();
        ideas.add(r);
        return r;
    }

    private Task ownOpenTask(Execution ex, String userId) {
        return ex == null ? null : ownOpenTask(ex.id, userId, ex.instanceId);
    }

    private Task ownOpenTask(String executionId, String userId, String instanceId) {
        for (Task t : openTasks(instanceId)) {
            if (t.assignee.equals(userId) && (executionId == null || isSelfOrAncestor(executionId, executions.get(t.executionId)))) {
                return t;
            }
        }
        return null;
    }

    private Instance requireActive(String instanceId) {
        Instance inst = requireInstance(instanceId);
        if (!Instance.ACTIVE.equals(inst.state)) {
            throw new EngineException("process instance " + inst.id + " is " + inst.state);
        }
        return inst;
    }

    private static void mergeChoice(Map<String, List<Actor>> into, Map<String, List<Actor>> chosen) {
        if (chosen == null) {
            return;
        }
        for (Map.Entry<String, List<Actor>> e : chosen.entrySet()) {
            if (e.getValue() != null && !e.getValue().isEmpty()) {
                List<Actor> l = into.get(e.getKey());
                if (l == null) {
                    into.put(e.getKey(), l = new ArrayList<Actor>());
                }
                l.addAll(e.getValue());
            }
        }
    }

    // ------------------------------------------------ related and sub processes (business screens)

    private final Map<String, Relation> related = new LinkedHashMap<String, Relation>();
    private final Map<String, Relation> subs = new LinkedHashMap<String, Relation>();

    /** Keeps a link between two existing instances: a related process, or (sub) a sub process under its parent. */
    public synchronized Relation relate(boolean sub, Relation r) {
        requireInstance(r.instanceId);
        requireInstance(r.otherId);
        r.id = empty(r.id) ? nextId() : r.id;
        (sub ? subs : related).put(r.id, r);
        return r;
    }

    /** The links whose instances both still exist, from instanceId and to otherId where given. */
    public synchronized List<Relation> relations(boolean sub, String instanceId, String otherId) {
        List<Relation> l = new ArrayList<Relation>();
        for (Relation r : (sub ? subs : related).values()) {
            if (instances.containsKey(r.instanceId) && instances.containsKey(r.otherId)
                    && (instanceId == null || instanceId.equals(r.instanceId)) && (otherId == null || otherId.equals(r.otherId))) {
                l.add(r);
            }
        }
        return l;
    }

    /** Removes the links with these ids (sub process links also by the sub's instance id); refuses when none matches. */
    public synchronized void unrelate(boolean sub, Collection<String> ids) {
        if (!(sub ? subs : related).values().removeIf(r -> ids.contains(r.id) || sub && ids.contains(r.instanceId))) {
            throw new EngineException("no " + (sub ? "sub" : "related") + " process link " + ids);
        }
    }

    public String nextId() {
        return String.valueOf(seq.incrementAndGet());
    }

    public static boolean empty(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s);
    }

    public static String str(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    public static String firstNonEmpty(String... values) {
        for (String v : values) {
            if (!empty(v)) {
                return v;
            }
        }
        return null;
    }
}
