// Stand-in for the remote BPM engine: its definitions (defs/*.xml) and its whole state in memory, with every operation.
package ixrano.platform6.stubs.bpmengine;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysuser.SysDeptAPI;
import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.api.sysuser.SysUserDeptPositionAPI;
import ixrano.platform6.api.syscustomed.dto.SysCustomed;
import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.bpmreform.bpmbusiness.dto.BpmFiles;
import ixrano.platform6.bpmclient.dto.sys.SysWorkHandExt;
import ixrano.platform6.bpmclient.dto.sys.WorkHandVo;
import ixrano.platform6.bpmreform.bpmbusiness.dto.SysWord;
import ixrano.platform6.bpmclient.bpm.domain.SysBpmHistProcinst;
import ixrano.platform6.bpmclient.bpm.domain.SysBpmHistTask;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.bpmclient.dto.org.impl.CustomedImpl;
import ixrano.platform6.bpmclient.user.domain.BpmExtContactsDTO;
import ixrano.platform6.stubs.bpmengine.model.ActivityRecord;
import ixrano.platform6.stubs.bpmengine.model.Actor;
import ixrano.platform6.stubs.bpmengine.model.EngineException;
import ixrano.platform6.stubs.bpmengine.model.Execution;
import ixrano.platform6.stubs.bpmengine.model.Focus;
import ixrano.platform6.stubs.bpmengine.model.IdeaRecord;
import ixrano.platform6.stubs.bpmengine.model.Relation;
import ixrano.platform6.stubs.bpmengine.model.Instance;
import ixrano.platform6.stubs.bpmengine.model.Node;
import ixrano.platform6.stubs.bpmengine.model.ProcessDef;
import ixrano.platform6.stubs.bpmengine.model.Task;
import ixrano.platform6.stubs.bpmengine.model.Transition;
import ixrano.platform6.stubs.bpmengine.model.WordFile;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.ws.rs.core.GenericType;

import org.dom4j.Attribute;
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
    /** Elements of a definition that are settings of the process (its page's tabs, its buttons), not nodes. */
    private static final Set<String> SETTINGS = new HashSet<String>(java.util.Arrays.asList("tab", "button"));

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
            if (SETTINGS.contains(e.getName())) {
                d.settings.add(attributes(e));
                continue;
            }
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
            n.attrs.putAll(attributes(e));
            for (Element f : e.elements("field")) {
                n.fields.add(attributes(f));
            }
            for (Element t : e.elements("transition")) {
                n.transitions.add(new Transition(t.attributeValue("name", ""), t.attributeValue("to"), t.attributeValue("g", "")));
            }
            d.nodes.put(n.name, n);
        }
        return d;
    }

    /** The attributes of an element, with its name under "element". */
    private static Map<String, String> attributes(Element e) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("element", e.getName());
        for (Attribute a : e.attributes()) {
            m.put(a.getName(), a.getValue());
        }
        return m;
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
            // This stub uses expr only as the name of a process variable and does not evaluate it.
            // A jPDL decision evaluates expr as an expression and takes the transition whose name
            // matches the result. An expr such as #{content} is therefore looked up here as a
            // variable with that literal name, finds nothing, and the default transition is taken.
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

    /** The users a task node gets without a choice: those set in advance (douserdefined), else the definition's. */
    public List<Actor> stepUsers(Instance inst, Node n) {
        List<Actor> l = new ArrayList<Actor>(parseUsers(inst.userDefined.get(n.name)));
        if (l.isEmpty() && n.assignee != null) {
            for (String part : n.assignee.split(",")) {
                part = part.trim();
                // Only the exact text ${starter} gets special handling here. Every other
                // comma-separated part, expressions included, is taken as a literal user id,
                // whereas jPDL evaluates an assignee expression against the process variables.
                if ("${starter}".equals(part)) {
                    l.add(new Actor(inst.starter, inst.starterName, inst.starterDept, inst.starterDeptName));
                } else if (!part.isEmpty()) {
                    l.add(actor(part, null));
                }
            }
        }
        return l;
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
            l.addAll(stepUsers(inst, n));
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
        handOver(inst, t, fromUser);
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

    // ------------------------------------------------ delegation (work hand) and process documents

    /** Delegation states (validFlag): in force; carried out (in force, the owner's open work moved); cancelled; returned. */
    public static final String HAND_VALID = "1", HAND_DONE = "2", HAND_CANCELLED = "0", HAND_REJECTED = "3";

    private final Map<String, WorkHandVo> workHands = new LinkedHashMap<String, WorkHandVo>();
    private final Map<String, List<SysWorkHandExt>> workHandExts = new LinkedHashMap<String, List<SysWorkHandExt>>();
    /** open task id -> the user whose work it is, while a delegation or a transfer has handed it to another */
    private final Map<String, String> passedFrom = new LinkedHashMap<String, String>();
    private final Map<String, SysWord> words = new LinkedHashMap<String, SysWord>();
    private final List<WordFile> templets = Arrays.asList(new WordFile("templet-notice", "通知", "doc", null),
            new WordFile("templet-approve", "审批单", "doc", "approve"));
    private final List<WordFile> seals = Arrays.asList(new WordFile("seal-office", "办公室印章", "seal", "admin"),
            new WordFile("seal-leader", "张三签章", "seal", "zhangsan"), new WordFile("seal-tech", "技术部印章", "seal", "lisi"));

    public Actor requireUser(String userId) {
        if (empty(userId) || sysUserAPI == null || sysUserAPI.getSysUserById(userId) == null) {
            throw new EngineException("no user " + userId);
        }
        return actor(userId, null);
    }

    /** Creates a delegation (in force) or, when vo has an id, changes it; modules are the processes (modelId: key or catalog). */
    public synchronized String saveWorkHand(WorkHandVo vo, List<Map<String, String>> modules) {
        requireUser(vo.getWorkOwnerId());
        requireUser(vo.getReceptUserId());
        if (vo.getWorkOwnerId().equals(vo.getReceptUserId())) {
            throw new EngineException("a user cannot hand work to himself");
        }
        vo.setHandEffectiveDate(day(vo.getHandEffectiveDate()));
        vo.setHandExpiryDate(day(vo.getHandExpiryDate()));
        if (vo.getHandEffectiveDate() != null && vo.getHandExpiryDate() != null && vo.getHandExpiryDate().compareTo(vo.getHandEffectiveDate()) < 0) {
            throw new EngineException("the delegation ends before it begins");
        }
        List<SysWorkHandExt> exts = new ArrayList<SysWorkHandExt>();
        for (Map<String, String> m : modules == null ? Collections.<Map<String, String>>emptyList() : modules) {
            SysWorkHandExt e = new SysWorkHandExt();
            e.setId(nextId());
            e.setModelId(m.get("modelId"));
            ProcessDef d = def(e.getModelId());
            String name = d != null ? d.name : catalogs().get(e.getModelId());
            if (name == null) {
                throw new EngineException("no process or catalog " + e.getModelId());
            }
            e.setModelName(firstNonEmpty(m.get("modelName"), name));
            e.setReceptUserId(firstNonEmpty(m.get("receptUserId"), vo.getReceptUserId()));
            e.setReceptUserName(requireUser(e.getReceptUserId()).userName);
            e.setWorkHandType(m.get("workHandType"));
            exts.add(e);
        }
        if (empty(vo.getId())) {
            WorkHandVo other = workHandOf(vo.getWorkOwnerId());
            if (other != null) {
                throw new EngineException("user " + vo.getWorkOwnerId() + " has delegation " + other.getId() + " in force already");
            }
            vo.setId(nextId());
            vo.setValidFlag(HAND_VALID);
        } else {
            vo.setValidFlag(requireWorkHand(vo.getId()).getValidFlag());
        }
        for (SysWorkHandExt e : exts) {
            e.setWorkHandId(vo.getId());
        }
        workHands.put(vo.getId(), vo);
        workHandExts.put(vo.getId(), exts);
        return vo.getId();
    }

    public synchronized WorkHandVo requireWorkHand(String id) {
        WorkHandVo h = id == null ? null : workHands.get(id.trim());
        if (h == null) {
            throw new EngineException("no delegation " + id);
        }
        return h;
    }

    public synchronized List<SysWorkHandExt> workHandExts(String id) {
        return new ArrayList<SysWorkHandExt>(workHandExts.get(requireWorkHand(id).getId()));
    }

    /** The owner's delegation in force, or null. */
    public synchronized WorkHandVo workHandOf(String ownerId) {
        for (WorkHandVo h : workHands.values()) {
            if (h.getWorkOwnerId().equals(ownerId) && inForce(h)) {
                return h;
            }
        }
        return null;
    }

    /** The delegations with that owner, receiver and state (null: any) whose first day lies in the range. */
    public synchronized List<WorkHandVo> workHands(String ownerId, String receptUserId, String validFlag, String fromDay, String toDay) {
        List<WorkHandVo> l = new ArrayList<WorkHandVo>();
        for (WorkHandVo h : workHands.values()) {
            String first = h.getHandEffectiveDate();
            if ((ownerId == null || ownerId.equals(h.getWorkOwnerId())) && (receptUserId == null || receptUserId.equals(h.getReceptUserId()))
                    && (validFlag == null || validFlag.equals(h.getValidFlag()))
                    && (fromDay == null || first != null && first.compareTo(day(fromDay)) >= 0)
                    && (toDay == null || first != null && first.compareTo(day(toDay)) <= 0)) {
                l.add(h);
            }
        }
        return l;
    }

    /**
     * Cancels, returns or carries out (comma-separated) delegations in force; carrying out moves the
     * owner's open tasks in its processes to the receiver now.
     */
    public synchronized void endWorkHands(String ids, String state) {
        List<WorkHandVo> l = new ArrayList<WorkHandVo>();
        for (String id : ids.split(",")) {
            WorkHandVo h = requireWorkHand(id);
            if (!inForce(h)) {
                throw new EngineException("delegation " + h.getId() + " is not in force");
            }
            l.add(h);
        }
        for (WorkHandVo h : l) {
            h.setValidFlag(state);
            for (Task t : HAND_DONE.equals(state) ? todo(h.getWorkOwnerId()) : Collections.<Task>emptyList()) {
                String to = Task.KIND_TASK.equals(t.kind) ? receiver(h, defOf(instances.get(t.instanceId))) : null;
                if (to != null) {
                    moveTask(t, to, h.getWorkOwnerId());
                }
            }
        }
    }

    public synchronized void deleteWorkHands(String ids) {
        for (String id : ids.split(",")) {
            requireWorkHand(id);
        }
        for (String id : ids.split(",")) {
            workHands.remove(id.trim());
            workHandExts.remove(id.trim());
        }
    }

    /** The owner's open tasks that others hold now (handed on by a delegation or a transfer). */
    public synchronized List<Task> handedTasks(String ownerId) {
        List<Task> l = new ArrayList<Task>();
        for (Map.Entry<String, String> e : passedFrom.entrySet()) {
            Task t = tasks.get(e.getKey());
            if (e.getValue().equals(ownerId) && t != null && t.isTodo()) {
                l.add(t);
            }
        }
        return l;
    }

    /** Gives handed-on tasks (all when taskIds is null) back to their owner. */
    public synchronized int takeBack(List<String> taskIds, String ownerId) {
        List<Task> l = handedTasks(ownerId);
        if (taskIds != null) {
            l.removeIf(t -> !taskIds.contains(t.id));
            if (l.size() < taskIds.size()) {
                throw new EngineException("not all of " + taskIds + " are tasks of " + ownerId + " handed to another user");
            }
        }
        for (Task t : l) {
            moveTask(t, ownerId, ownerId);
        }
        return l.size();
    }

    /** Moves open tasks of fromUserId (of whoever holds them, if empty) to toUserId. */
    public synchronized int transfer(List<String> taskIds, String fromUserId, String toUserId) {
        requireUser(toUserId);
        List<Task> l = new ArrayList<Task>();
        for (String id : taskIds) {
            Task t = requireTask(id);
            if (!t.isTodo() || !Task.KIND_TASK.equals(t.kind) || !empty(fromUserId) && !t.assignee.equals(fromUserId)) {
                throw new EngineException("task " + id + " is no open task of " + firstNonEmpty(fromUserId, t.assignee));
            }
            l.add(t);
        }
        for (Task t : l) {
            moveTask(t, toUserId, t.assignee);
        }
        return l.size();
    }

    /** Moves all open tasks of a user in the processes named (comma-separated keys or catalogs; empty: all). */
    public synchronized int transferAll(String fromUserId, String toUserId, String processes) {
        requireUser(fromUserId);
        List<String> ids = new ArrayList<String>();
        for (Task t : todo(fromUserId)) {
            ProcessDef d = defOf(instances.get(t.instanceId));
            if (Task.KIND_TASK.equals(t.kind) && (empty(processes) || Arrays.stream(processes.split(",")).anyMatch(p -> covers(p.trim(), d)))) {
                ids.add(t.id);
            }
        }
        return transfer(ids, fromUserId, toUserId);
    }

    /** The user, then those the user's work in that process (null: any) passes through today, ending with the one who gets it. */
    public synchronized List<String> handChain(String userId, ProcessDef d) {
        List<String> chain = new ArrayList<String>(Collections.singletonList(userId));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (String at = userId, next = null; at != null; at = next) {
            next = null;
            for (WorkHandVo h : workHands.values()) {
                if (next == null && h.getWorkOwnerId().equals(at) && inForce(h)
                        && (h.getHandEffectiveDate() == null || h.getHandEffectiveDate().compareTo(today) <= 0)
                        && (h.getHandExpiryDate() == null || h.getHandExpiryDate().compareTo(today) >= 0)) {
                    next = receiver(h, d);
                }
            }
            next = chain.contains(next) ? null : next;
            if (next != null) {
                chain.add(next);
            }
        }
        return chain;
    }

    /** A task made for another user than the acting one goes where that user's delegations send it. */
    private void handOver(Instance inst, Task t, String actingUser) {
        List<String> chain = Task.KIND_TASK.equals(t.kind) && !t.assignee.equals(actingUser)
                ? handChain(t.assignee, defOf(inst)) : Collections.<String>emptyList();
        if (chain.size() > 1) {
            moveTask(t, chain.get(chain.size() - 1), t.assignee);
        }
    }

    private void moveTask(Task t, String toUserId, String ownerId) {
        Actor a = actor(toUserId, null);
        t.assignee = a.userId;
        t.assigneeName = a.userName;
        t.deptId = a.deptId;
        t.deptName = a.deptName;
        String owner = passedFrom.containsKey(t.id) ? passedFrom.get(t.id) : ownerId;
        if (owner.equals(toUserId)) {
            passedFrom.remove(t.id);
        } else {
            passedFrom.put(t.id, owner);
        }
    }

    /** Who gets the owner's work in that process (null: any) under the delegation, or null if it does not cover it. */
    private String receiver(WorkHandVo h, ProcessDef d) {
        List<SysWorkHandExt> exts = workHandExts.get(h.getId());
        if (exts.isEmpty()) {
            return h.getReceptUserId();
        }
        for (SysWorkHandExt e : exts) {
            if (d == null || covers(e.getModelId(), d)) {
                return e.getReceptUserId();
            }
        }
        return null;
    }

    private static boolean covers(String keyOrCatalog, ProcessDef d) {
        return keyOrCatalog.equals(d.key) || keyOrCatalog.equals(d.id) || keyOrCatalog.equals(d.catalogId);
    }

    private static boolean inForce(WorkHandVo h) {
        return HAND_VALID.equals(h.getValidFlag()) || HAND_DONE.equals(h.getValidFlag());
    }

    /** A day as yyyy-MM-dd (null if empty); anything else is refused. */
    private static String day(String s) {
        if (empty(s)) {
            return null;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setLenient(false);
        try {
            return f.format(f.parse(s.trim()));
        } catch (ParseException e) {
            throw new EngineException("not a day (yyyy-MM-dd): " + s);
        }
    }

    /** Keeps the bytes sent as the document of an instance (one each), at its current execution. */
    public synchronized SysWord insertWord(String instanceId, byte[] content) {
        Instance inst = resolveInstance(instanceId);
        if (word(inst.id) != null) {
            throw new EngineException("process instance " + inst.id + " has a document already");
        }
        SysWord w = new SysWord();
        w.setId(nextId());
        w.setProcessInstanceId(inst.id);
        w.setExecutionId(resolveExecution(inst.id).id);
        w.setContent(content);
        words.put(w.getId(), w);
        return w;
    }

    private SysWord word(String instanceOrExecutionId) {
        for (SysWord w : words.values()) {
            if (instanceOrExecutionId.equals(w.getProcessInstanceId()) || instanceOrExecutionId.equals(w.getExecutionId())) {
                return w;
            }
        }
        return null;
    }

    /** The document of the instance named by an instance, execution or task id. */
    public synchronized SysWord requireWord(String id) {
        SysWord w = empty(id) ? null : word(id);
        w = w != null ? w : word(resolveInstance(id).id);
        if (w == null) {
            throw new EngineException("process instance " + id + " has no document");
        }
        return w;
    }

    /** The document's bytes; opening it to edit ("edit") locks it for the user, unless another user holds the lock. */
    public synchronized byte[] openWord(String instanceId, String openType, String userId) {
        SysWord w = requireWord(instanceId);
        if ("edit".equals(openType)) {
            if (!empty(w.getLockUser()) && !w.getLockUser().equals(userId)) {
                throw new EngineException("the document is being edited by " + userName(w.getLockUser()));
            }
            w.setLockUser(requireUser(userId).userId);
        }
        return w.getContent();
    }

    /** Removes the documents of an instance or an execution; answers how many. */
    public synchronized int deleteWords(String instanceOrExecutionId) {
        int before = words.size();
        words.values().removeIf(w -> w.getProcessInstanceId().equals(instanceOrExecutionId) || w.getExecutionId().equals(instanceOrExecutionId));
        if (before == words.size()) {
            throw new EngineException("no document of " + instanceOrExecutionId);
        }
        return before - words.size();
    }

    /** The templates serving the instance's process, of the type and id given (if any). */
    public synchronized List<WordFile> templets(String instanceOrExecutionId, String type, String id) {
        ProcessDef d = defOf(resolveInstance(instanceOrExecutionId));
        List<WordFile> l = new ArrayList<WordFile>();
        for (WordFile f : templets) {
            if ((f.scope == null || covers(f.scope, d)) && (empty(type) || type.equals(f.type)) && (empty(id) || id.equals(f.id))) {
                l.add(f);
            }
        }
        return l;
    }

    public synchronized List<WordFile> seals(String userId) {
        requireUser(userId);
        List<WordFile> l = new ArrayList<WordFile>();
        for (WordFile f : seals) {
            if (f.scope.equals(userId)) {
                l.add(f);
            }
        }
        return l;
    }

    public WordFile requireFile(String id, boolean seal) {
        for (WordFile f : seal ? seals : templets) {
            if (f.id.equals(id)) {
                return f;
            }
        }
        throw new EngineException("no " + (seal ? "seal " : "template ") + id);
    }

    // ------------------------------------------------ business service (files, added tracks, tab orders, press-todo, sub processes, titles)

    private final Map<String, BpmFiles> files = new LinkedHashMap<String, BpmFiles>();
    /** tracks added by hand (addTrack, saveGettracks), as track rows with their instance under "processInstanceId" */
    private final List<Map<String, Object>> addedTracks = new ArrayList<Map<String, Object>>();
    /** definition id -> tab name -> the order set by updateBpmTabsExts */
    private final Map<String, Map<String, Integer>> tabOrders = new LinkedHashMap<String, Map<String, Integer>>();
    /** task id -> the users who pressed its holder to do it */
    private final Map<String, List<String>> presses = new LinkedHashMap<String, List<String>>();

    /** Keeps a file (a new id unless it has one), stamped with its creation time and its creator's name. */
    public synchronized BpmFiles saveFile(BpmFiles f) {
        if (empty(f.getProcessEntryid()) && empty(f.getProcessDefineid())) {
            throw new EngineException("a file needs processEntryid or processDefineid");
        }
        f.setId(empty(f.getId()) ? nextId() : f.getId());
        f.setCreationDate(f.getCreationDate() == null ? new Date() : f.getCreationDate());
        f.setCreatedByString(empty(f.getCreatedBy()) ? null : userName(f.getCreatedBy()));
        f.setAttachSize(f.getAttachBlob() == null ? f.getAttachSize() : Integer.valueOf(f.getAttachBlob().length));
        files.put(f.getId(), f);
        return f;
    }

    public synchronized List<BpmFiles> files() {
        return new ArrayList<BpmFiles>(files.values());
    }

    public synchronized BpmFiles file(String id) {
        BpmFiles f = id == null ? null : files.get(id);
        if (f == null) {
            throw new EngineException("no file " + id);
        }
        return f;
    }

    public synchronized void deleteFile(String id) {
        files.remove(file(id).getId());
    }

    public synchronized Map<String, Object> addTrack(Map<String, Object> row) {
        row.put("dbid", nextId());
        addedTracks.add(row);
        return row;
    }

    public synchronized List<Map<String, Object>> addedTracks(String instanceId) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : addedTracks) {
            if (instanceId.equals(r.get("processInstanceId"))) {
                l.add(r);
            }
        }
        return l;
    }

    public synchronized void setTabOrder(String defId, String tab, int order) {
        Map<String, Integer> m = tabOrders.get(defId);
        if (m == null) {
            tabOrders.put(defId, m = new LinkedHashMap<String, Integer>());
        }
        m.put(tab, order);
    }

    public synchronized Integer tabOrder(String defId, String tab) {
        Map<String, Integer> m = tabOrders.get(defId);
        return m == null ? null : m.get(tab);
    }

    public synchronized void press(Task t, String userId) {
        List<String> l = presses.get(t.id);
        if (l == null) {
            presses.put(t.id, l = new ArrayList<String>());
        }
        l.add(userId);
    }

    public synchronized List<String> presses(String taskId) {
        List<String> l = presses.get(taskId);
        return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
    }

    /** Starts a definition as a sub process of the execution, linked under it; the user is its starter. */
    public synchronized Instance startSub(Execution parent, String defIdOrKey, Actor starter, Map<String, Object> vars) {
        Instance sub = start(defIdOrKey, null, starter.userId, starter.deptId, vars, null);
        Relation r = new Relation();
        r.instanceId = sub.id;
        r.otherId = parent.instanceId;
        r.executionId = parent.id;
        r.activity = parent.activity;
        r.userId = starter.userId;
        relate(true, r);
        return sub;
    }

    /** The execution of the parent instance that the instance is a sub process of, or null. */
    public synchronized Execution parent(String instanceId) {
        List<Relation> up = relations(true, instanceId, null);
        return up.isEmpty() ? null : execution(firstNonEmpty(up.get(0).executionId, instance(up.get(0).otherId).executionId));
    }

    /** The step of the parent instance that the sub process belongs to, or null. */
    public synchronized String parentStep(String instanceId) {
        List<Relation> up = relations(true, instanceId, null);
        return up.isEmpty() ? null : up.get(0).activity;
    }

    /** The sub processes of the instance (or, if given, those that one of its executions started). */
    public synchronized List<Instance> subs(String instanceId, String executionId) {
        List<Instance> l = new ArrayList<Instance>();
        for (Relation r : relations(true, null, instanceId)) {
            if (empty(executionId) || executionId.equals(r.executionId)) {
                l.add(instances.get(r.instanceId));
            }
        }
        return l;
    }

    public synchronized void retitle(Instance inst, String title) {
        inst.title = title;
    }

    /** Gives the open tasks of the instance their own title. */
    public synchronized void retitleTasks(Instance inst, String title) {
        for (Task t : openTasks(inst.id)) {
            t.title = title;
        }
    }

    public synchronized void setVariables(Instance inst, Map<String, Object> vars) {
        inst.variables.putAll(vars);
    }

    /** Sets text fields of a task by name (outcome, deptName, activityAlias ...). */
    public synchronized void updateTask(Task t, Map<String, Object> values) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            try {
                java.lang.reflect.Field f = Task.class.getField(e.getKey());
                if (f.getType() != String.class) {
                    throw new NoSuchFieldException(e.getKey());
                }
                f.set(t, str(e.getValue()));
            } catch (ReflectiveOperationException x) {
                throw new EngineException("a task has no text field " + e.getKey());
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

    // ------------------------------------------------ batch operations (J13) and history write-back (J27)

    /** Form data as the batch operations send it: a JSON array gives one form per element, an object one form. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> forms(String json) {
        try {
            Object parsed = new ObjectMapper().readValue(firstNonEmpty(json, "{}"), Object.class);
            return parsed instanceof List ? (List<Map<String, Object>>) parsed : Collections.singletonList((Map<String, Object>) parsed);
        } catch (Exception e) {
            throw new EngineException("bad form data " + json);
        }
    }

    /**
     * Starts one instance per form, keeps the users chosen in advance for the steps (step -> JSON array
     * of users) and submits each draft; the definition and the steps are checked before anything starts.
     */
    public synchronized List<Instance> startSetUsersSubmit(String defId, String formCode, String userId, String deptId,
                                                           String serviceName, List<Map<String, Object>> forms, Map<String, String> stepUsers) {
        ProcessDef def = requireDef(defId);
        for (String step : stepUsers.keySet()) {
            if (def.node(step) == null) {
                throw new EngineException("no step " + step + " in " + def.id);
            }
        }
        List<Instance> started = new ArrayList<Instance>();
        for (Map<String, Object> form : forms) {
            Map<String, Object> vars = new LinkedHashMap<String, Object>(form);
            if (!empty(serviceName)) {
                vars.put("serviceName", serviceName);
            }
            Instance inst = start(def.id, formCode, userId, deptId, vars, null);
            for (Map.Entry<String, String> e : stepUsers.entrySet()) {
                saveUserDefined(inst.id, e.getKey(), e.getValue());
            }
            complete(openTasks(inst.id).get(0).id, userId, deptId, null, null, null, null);
            started.add(inst);
        }
        return started;
    }

    /** The history rows the client keeps of an instance: one per task (dto1) and the instance's own, with the service that owns it (dto2). */
    public synchronized Muti2Bean<List<SysBpmHistTask>, List<SysBpmHistProcinst>> histRows(Instance inst) {
        List<SysBpmHistTask> rows = new ArrayList<SysBpmHistTask>();
        for (Task t : tasks(inst.id)) {
            SysBpmHistTask row = new SysBpmHistTask();
            row.setProcinst_(t.instanceId);
            rows.add(row);
        }
        SysBpmHistProcinst p = new SysBpmHistProcinst();
        p.setDbid_(inst.id);
        p.setServiceName(str(inst.variables.get("serviceName")));
        return new Muti2Bean<List<SysBpmHistTask>, List<SysBpmHistProcinst>>(rows, Collections.singletonList(p));
    }

    /** Posts an instance's history rows to the ClientWriteRest of the service that owns it, as a remote engine does. */
    public void writeBack(Instance inst) {
        Muti2Bean<List<SysBpmHistTask>, List<SysBpmHistProcinst>> rows = histRows(inst);
        String url = RestClientConfig.getRestHost(firstNonEmpty(rows.getDto2().get(0).getServiceName(), "main"))
                + "/api/platform6/bpmclient/ClientWriteRest/write/v1";
        ResponseMsg<Void> answer = RestClient.doPost(url, rows, new GenericType<ResponseMsg<Void>>() {});
        if (!"200".equals(answer.getRetCode())) {
            log.error("write-back of instance " + inst.id + " to " + url + " failed: " + answer.getErrorDesc());
        }
    }

    // ------------------------------------------------ user selection: common contacts and users' own settings

    private final Map<String, BpmExtContactsDTO> contacts = new LinkedHashMap<String, BpmExtContactsDTO>();
    private final Map<String, SysCustomed> customeds = new LinkedHashMap<String, SysCustomed>();

    /** Keeps a contact of a user for a step of a process and answers its id (the same contact again keeps its id). */
    public synchronized String saveContact(BpmExtContactsDTO c) {
        if (empty(c.getUserid()) || empty(c.getContactid())) {
            throw new EngineException("a contact needs userid and contactid");
        }
        for (BpmExtContactsDTO o : contacts(c)) {
            if (c.getContactid().equals(o.getContactid())) {
                return o.getId();
            }
        }
        c.setId(nextId());
        contacts.put(c.getId(), c);
        return c.getId();
    }

    /** The contacts of the filter's user, for its process key and step where it names them. */
    public synchronized List<BpmExtContactsDTO> contacts(BpmExtContactsDTO filter) {
        if (empty(filter.getUserid())) {
            throw new EngineException("a contact search needs userid");
        }
        List<BpmExtContactsDTO> l = new ArrayList<BpmExtContactsDTO>();
        for (BpmExtContactsDTO c : contacts.values()) {
            if (c.getUserid().equals(filter.getUserid()) && (empty(filter.getPdkey()) || filter.getPdkey().equals(c.getPdkey()))
                    && (empty(filter.getActivityname()) || filter.getActivityname().equals(c.getActivityname()))) {
                l.add(c);
            }
        }
        return l;
    }

    /** Removes the contacts that match each given one (user, process key, step, contact). */
    public synchronized int deleteContacts(List<BpmExtContactsDTO> which) {
        int n = 0;
        for (BpmExtContactsDTO w : which) {
            for (BpmExtContactsDTO c : contacts(w)) {
                if (c.getContactid().equals(w.getContactid()) && contacts.remove(c.getId()) != null) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Keeps a setting of a user; a key that holds one value only ("isMulti" not "1") replaces the user's earlier one. */
    public synchronized String saveCustomed(CustomedImpl c) {
        if (empty(c.getUserId()) || empty(c.getKey())) {
            throw new EngineException("a user setting needs userId and key");
        }
        if (!"1".equals(c.getIsMulti())) {
            for (SysCustomed o : customeds(c.getUserId(), c.getKey(), c.getSysAppId())) {
                customeds.remove(o.getId());
            }
        }
        SysCustomed s = new SysCustomed();
        s.setId(nextId());
        s.setUserId(c.getUserId());
        s.setKey(c.getKey());
        s.setValue(c.getValue());
        s.setIsMulti(c.getIsMulti());
        s.setIsDefault(c.getIsDefault());
        s.setOrgId(c.getOrgId());
        s.setSysAppId(c.getSysAppId());
        s.setOrgIdentity(c.getOrgIdentity());
        customeds.put(s.getId(), s);
        return s.getId();
    }

    /** The settings of a user under a key in an application, oldest first. */
    public synchronized List<SysCustomed> customeds(String userId, String key, String appId) {
        List<SysCustomed> l = new ArrayList<SysCustomed>();
        for (SysCustomed s : customeds.values()) {
            if (s.getUserId().equals(userId) && s.getKey().equals(key) && (empty(appId) || appId.equals(s.getSysAppId()))) {
                l.add(s);
            }
        }
        return l;
    }
}
