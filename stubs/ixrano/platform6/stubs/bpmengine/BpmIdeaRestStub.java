// Stand-in for the remote BPM engine: its idea (comment) service (/api/bpm/bpmengine/bpmIdea), answering from the ideas EngineStore keeps.
package ixrano.platform6.stubs.bpmengine;

import ixrano.platform6.api.bpmbusiness.vo.Idea;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.stubs.bpmengine.display.DisplayRows;
import ixrano.platform6.stubs.bpmengine.model.EngineException;
import ixrano.platform6.stubs.bpmengine.model.IdeaRecord;
import ixrano.platform6.stubs.bpmengine.model.Instance;
import ixrano.platform6.stubs.bpmengine.model.Node;
import ixrano.platform6.stubs.bpmengine.model.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import static ixrano.platform6.stubs.bpmengine.EngineStore.empty;

@RestController
@RequestMapping("/api/bpm/bpmengine/bpmIdea")
public class BpmIdeaRestStub extends EngineRest {

    static final String DEFAULT_STYLE = "user,dept,time,idea";

    @Autowired
    private EngineStore store;

    /** Body {processInstanceId, userId}: the ideas of the instance grouped by code, in the order of getIdeaSytleCode. */
    @PostMapping("/getIdeaMapByProcessInstanceId/v1")
    public ResponseMsg<Map<String, List<Idea>>> getIdeaMapByProcessInstanceId(@RequestBody Map<String, String> b) {
        Instance inst = instance(b);
        Map<String, List<Idea>> m = new LinkedHashMap<String, List<Idea>>();
        for (String code : codes(inst)) {
            m.put(code, new ArrayList<Idea>());
        }
        for (IdeaRecord r : store.ideas(inst.id)) {
            m.get(r.code).add(idea(inst, r));
        }
        return ok(m);
    }

    /** Body {processInstanceId, code, userId}: the ideas of the instance with that code, oldest first. */
    @PostMapping("/getIdeaListByProcessInstIdeaAndCode/v1")
    public ResponseMsg<List<Idea>> getIdeaListByProcessInstIdeaAndCode(@RequestBody Map<String, String> b) {
        Instance inst = instance(b);
        List<Idea> l = new ArrayList<Idea>();
        for (IdeaRecord r : store.ideas(inst.id)) {
            if (r.code.equals(b.get("code"))) {
                l.add(idea(inst, r));
            }
        }
        return ok(l);
    }

    /** Body {processInstanceId, userId}: the idea codes of the instance: its definition's steps, then any other code written. */
    @PostMapping("/getIdeaSytleCode/v1")
    public ResponseMsg<List<String>> getIdeaSytleCode(@RequestBody Map<String, String> b) {
        return ok(new ArrayList<String>(codes(instance(b))));
    }

    /** Body: ideas; each as one line following its display style (default user,dept,time,idea). */
    @PostMapping("/getIdeaStrByList/v1")
    public ResponseMsg<List<String>> getIdeaStrByList(@RequestBody List<Idea> ideas) {
        List<String> l = new ArrayList<String>();
        for (Idea idea : ideas) {
            String style = empty(idea.getDisplayStyle()) ? DEFAULT_STYLE : idea.getDisplayStyle();
            StringBuilder s = new StringBuilder();
            for (String part : style.split(",")) {
                String v = null;
                if ("user".equals(part)) {
                    v = empty(idea.getUser()) ? null : store.userName(idea.getUser());
                } else if ("dept".equals(part)) {
                    v = !empty(idea.getDept()) ? idea.getDept() : empty(idea.getDeptId()) ? null : store.deptName(idea.getDeptId());
                } else if ("day".equals(part)) {
                    v = idea.getDay() + "d";
                } else if ("time".equals(part)) {
                    v = idea.getTime();
                } else if ("idea".equals(part)) {
                    v = idea.getIdea();
                } else if ("compel".equals(part)) {
                    v = "yes".equals(idea.getCompel()) ? "agree" : "no".equals(idea.getCompel()) ? "disagree" : null;
                }
                if (!empty(v)) {
                    s.append(s.length() == 0 ? "" : " ").append(v);
                }
            }
            l.add(s.toString());
        }
        return ok(l);
    }

    private Instance instance(Map<String, String> b) {
        String id = b.get("processInstanceId");
        if (empty(id)) {
            throw new EngineException("no processInstanceId given");
        }
        return store.resolveInstance(id);
    }

    private Set<String> codes(Instance inst) {
        Set<String> s = new LinkedHashSet<String>();
        for (Node n : store.defOf(inst).nodes.values()) {
            if (n.isTask()) {
                s.add(n.name);
            }
        }
        for (IdeaRecord r : store.ideas(inst.id)) {
            s.add(r.code);
        }
        return s;
    }

    /** An idea record as the client's Idea; operateType and compel follow how its task was finished. */
    private Idea idea(Instance inst, IdeaRecord r) {
        Task t = store.task(r.taskId);
        Idea i = new Idea();
        i.setTitle(r.activityAlias);
        i.setUser(r.userId);
        i.setUserId(r.userId);
        i.setDept(r.deptName);
        i.setDeptId(r.deptId);
        i.setTime(DisplayRows.time(r.time));
        i.setIdea(r.text);
        if (t != null) {
            i.setDay((int) ((r.time.getTime() - t.createTime.getTime()) / 86400000L));
            i.setOperateType(operateType(t));
            i.setCompel("agree".equals(t.outcome) ? "yes" : "disagree".equals(t.outcome) ? "no" : null);
            if (!t.assignee.equals(r.userId)) {
                i.setWorkhand(t.assignee);
            }
        }
        return i;
    }

    private static String operateType(Task t) {
        if (Task.KIND_READER.equals(t.kind)) {
            return "dorefer";
        }
        if (t.isTodo()) {
            return "dowriteidea";
        }
        switch (t.outcome == null ? "" : t.outcome) {
            case "back":
                return "doretreattoprev";
            case "withdraw":
                return "dowithdraw";
            case "jump":
                return "doglobaljump";
            case "end":
                return "doend";
            case "supersede":
                return "dosupersede";
            default:
                return "dosubmit";
        }
    }
}
