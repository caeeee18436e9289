// Stand-in for the remote BPM engine: the /reform paths that business forms reach through BusinessService (tracks, ideas
// styles, files, buttons and tabs, form and field security, titles, sub processes, history lookups, press-todo, readers,
// variables, start information), answered from EngineStore and the definitions' steps.
package ixrano.platform6.stubs.bpmengine;

import ixrano.platform6.api.bpmbusiness.vo.BpmButtonExt;
import ixrano.platform6.api.bpmbusiness.vo.BpmTabs;
import ixrano.platform6.api.bpmbusiness.vo.BpmTabsExt;
import ixrano.platform6.api.bpmbusiness.vo.ButtonVo;
import ixrano.platform6.api.bpmbusiness.vo.Idea;
import ixrano.platform6.bpmclient.bpm.domain.BpmIdeaStyle;
import ixrano.platform6.bpmclient.dto.org.actor.ActorDefinitionImpl;
import ixrano.platform6.bpmclient.dto.org.impl.MembershipImpl;
import ixrano.platform6.bpmclient.dto.org.impl.UserImpl;
import ixrano.platform6.bpmclient.dto.sys.ProcessDefInfoVo;
import ixrano.platform6.bpmclient.dto.sys.TrackVo;
import ixrano.platform6.bpmclient.dto.sys.WorkHandUsers;
import ixrano.platform6.bpmreform.bpmbusiness.dto.AttachmentAuth;
import ixrano.platform6.bpmreform.bpmbusiness.dto.BpmFiles;
import ixrano.platform6.bpmreform.bpmbusiness.dto.FieldAuthGroup;
import ixrano.platform6.bpmreform.bpmbusiness.dto.FieldRelationAuth;
import ixrano.platform6.bpmreform.bpmbusiness.dto.FormSecurity;
import ixrano.platform6.bpmreform.bpmbusiness.dto.ProcessInfo;
import ixrano.platform6.bpmreform.bpmbusiness.dto.StartResultBean;
import ixrano.platform6.core.dao.Paging;
import ixrano.platform6.core.rest.msg.Muti10Bean;
import ixrano.platform6.core.rest.msg.Muti1Bean;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.Muti4Bean;
import ixrano.platform6.core.rest.msg.Muti5Bean;
import ixrano.platform6.core.rest.msg.Muti6Bean;
import ixrano.platform6.core.rest.msg.Muti9Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.stubs.bpmengine.display.DisplayRows;
import ixrano.platform6.stubs.bpmengine.model.Actor;
import ixrano.platform6.stubs.bpmengine.model.EngineException;
import ixrano.platform6.stubs.bpmengine.model.Execution;
import ixrano.platform6.stubs.bpmengine.model.Instance;
import ixrano.platform6.stubs.bpmengine.model.Node;
import ixrano.platform6.stubs.bpmengine.model.ProcessDef;
import ixrano.platform6.stubs.bpmengine.model.Task;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import static ixrano.platform6.stubs.bpmengine.EngineStore.empty;
import static ixrano.platform6.stubs.bpmengine.EngineStore.firstNonEmpty;
import static ixrano.platform6.stubs.bpmengine.EngineStore.str;

/**
 * Request bodies are the callers' positional MutiNBeans. An "entry" id names an instance by its own, an execution's or
 * a task's id, or by its form id (then the form's latest instance).
 */
@RestController
@RequestMapping("/api/bpm/bpmengine/reform")
public class ReformBusinessRestStub extends EngineRest {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Pattern CONDITION = Pattern.compile("(\\w+)\\s*(>=|<=|!=|=|>|<)\\s*(.*)");

    @Autowired
    private EngineStore store;

    @Autowired
    private BpmDisplayRestStub display;

    @Autowired
    private BpmIdeaRestStub ideas;

    // ---------------------------------------------------------------- tracks

    /** dto1 entry: {"tracklist": the tracks in time order, one list per run of the same step, "total"}. */
    @PostMapping("/doGettracks/v1")
    public ResponseMsg<Map<String, Object>> doGettracks(@RequestBody Muti1Bean<String> b) {
        List<Map<String, Object>> rows = tracks(instance(b.getDto1()));
        rows.sort(Comparator.comparing(r -> String.valueOf(r.get("createTime")))); // stable: equal times keep their order
        List<List<Map<String, Object>>> groups = new ArrayList<List<Map<String, Object>>>();
        for (Map<String, Object> r : rows) {
            Map<String, Object> m = new LinkedHashMap<String, Object>(r);
            Task t = store.task(str(r.get("dbid")));
            String userId = str(r.get("assignee"));
            m.put("assigneeId", userId);
            m.put("assigneeDeptId", t != null ? t.deptId : store.chiefDeptId(userId));
            m.put("assigneeDeptName", r.get("deptName"));
            List<Map<String, Object>> last = groups.isEmpty() ? null : groups.get(groups.size() - 1);
            if (last == null || !String.valueOf(last.get(0).get("currentActiveName")).equals(String.valueOf(m.get("currentActiveName")))) {
                groups.add(last = new ArrayList<Map<String, Object>>());
            }
            last.add(m);
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("tracklist", groups);
        answer.put("total", rows.size());
        return ok(answer);
    }

    /** dto1 entry: the tracks as recorded, the tasks' first, then the ones added. */
    @PostMapping("/doGettracksByPage/v1")
    public ResponseMsg<List<Map<String, Object>>> doGettracksByPage(@RequestBody Muti1Bean<String> b) {
        return ok(tracks(instance(b.getDto1())));
    }

    /** dto1 form id, dto2 step: the tracks of the form's instances at that step. */
    @PostMapping("/searchTracksByFormIdAndActName/v1")
    public ResponseMsg<List<Map<String, Object>>> searchTracksByFormIdAndActName(@RequestBody Muti2Bean<String, String> b) {
        List<Instance> l = store.instancesByFormId(b.getDto1());
        if (l.isEmpty()) {
            throw new EngineException("no process instance for form " + b.getDto1());
        }
        List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
        for (Instance inst : l) {
            for (Map<String, Object> r : tracks(inst)) {
                if (empty(b.getDto2()) || b.getDto2().equals(r.get("currentActiveName"))) {
                    hits.add(r);
                }
            }
        }
        return ok(hits);
    }

    /** dto1 page (page, rows), dto2 filter (each field given must be part of the track's), dto3 entry. */
    @PostMapping("/searchTracksByPage/v1")
    public ResponseMsg<Paging<Object>> searchTracksByPage(@RequestBody Muti3Bean<Paging<TrackVo>, TrackVo, String> b) {
        Map<?, ?> filter = b.getDto2() == null ? Collections.emptyMap() : MAPPER.convertValue(b.getDto2(), Map.class);
        List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : tracks(instance(b.getDto3()))) {
            boolean match = true;
            for (Map.Entry<?, ?> f : filter.entrySet()) {
                String want = str(f.getValue());
                match &= empty(want) || String.valueOf(r.get(f.getKey())).contains(want);
            }
            if (match) {
                hits.add(r);
            }
        }
        Paging<Object> asked = new Paging<Object>();
        asked.setPage(b.getDto1() == null ? 1 : Math.max(1, b.getDto1().getPage()));
        asked.setRows(b.getDto1() == null || b.getDto1().getRows() < 1 ? 10 : b.getDto1().getRows());
        Map<String, Object> page = DisplayRows.page(hits, asked.getPage(), asked.getRows(), "rows");
        asked.setTotalCount(hits.size());
        asked.setResult(asList(page.get("rows")));
        return ok(asked);
    }

    /** dto1 entry, dto2 the track; answers the new track's id. */
    @PostMapping("/addTrack/v1")
    public ResponseMsg<String> addTrack(@RequestBody Muti2Bean<String, TrackVo> b) {
        return ok(str(add(instance(b.getDto1()), b.getDto2(), null).get("dbid")));
    }

    /** dto1 tracks, dto2 instance: a track of a task writes its message as the task's idea, one added before is rewritten, a new one is added. */
    @PostMapping("/saveGettracks/v1")
    public ResponseMsg<Void> saveGettracks(@RequestBody Muti2Bean<List<TrackVo>, String> b) {
        save(b.getDto1(), instance(b.getDto2()), null);
        return ok(null);
    }

    /** As saveGettracks; dto3 is the user of the tracks that name none. */
    @PostMapping("/saveGettracksForIdea/v1")
    public ResponseMsg<Void> saveGettracksForIdea(@RequestBody Muti3Bean<List<TrackVo>, String, String> b) {
        save(b.getDto1(), instance(b.getDto2()), b.getDto3());
        return ok(null);
    }

    // ---------------------------------------------------------------- idea styles

    /** dto1 definition (or instance): each step's idea code, name and display style. */
    @PostMapping("/getIdeaStyleList/v1")
    public ResponseMsg<List<BpmIdeaStyle>> getIdeaStyleList(@RequestBody Muti1Bean<String> b) {
        List<BpmIdeaStyle> l = new ArrayList<BpmIdeaStyle>();
        for (Node n : def(b.getDto1()).nodes.values()) {
            if (n.isTask()) {
                BpmIdeaStyle s = new BpmIdeaStyle();
                s.setCode(n.name);
                s.setName(n.alias);
                s.setDisplayStyle(ideaStyle(n));
                l.add(s);
            }
        }
        return ok(l);
    }

    /** dto1 form code: the processes of the form, whose steps give the idea styles. */
    @PostMapping("/getIdeaStyleFlowList/v1")
    public ResponseMsg<List<Map<String, String>>> getIdeaStyleFlowList(@RequestBody Muti1Bean<String> b) {
        List<Map<String, String>> l = new ArrayList<Map<String, String>>();
        for (ProcessDef d : BpmDisplayRestStub.latest(store.defsByFormCode(b.getDto1()))) {
            Map<String, String> m = new LinkedHashMap<String, String>();
            m.put("processDefId", d.id);
            m.put("processDefName", d.name);
            l.add(m);
        }
        return ok(l);
    }

    /** dto1 entry, dto2 idea code, dto3 user: the ideas with that code, in the display style of their step. */
    @PostMapping("/getIdeaStyleData/v1")
    public ResponseMsg<List<Idea>> getIdeaStyleData(@RequestBody Muti3Bean<String, String, String> b) {
        Instance inst = instance(b.getDto1());
        Map<String, String> ask = new HashMap<String, String>();
        ask.put("processInstanceId", inst.id);
        ask.put("code", b.getDto2());
        ask.put("userId", b.getDto3());
        Node n = store.defOf(inst).node(b.getDto2());
        List<Idea> l = ideas.getIdeaListByProcessInstIdeaAndCode(ask).getResponseBody();
        for (Idea i : l) {
            i.setDisplayStyle(n == null ? BpmIdeaRestStub.DEFAULT_STYLE : ideaStyle(n));
        }
        return ok(l);
    }

    // ---------------------------------------------------------------- files

    /** dto1 filter: the files of the entry, definition and step it names. */
    @PostMapping("/getBpmFiles/v1")
    public ResponseMsg<List<BpmFiles>> getBpmFiles(@RequestBody Muti1Bean<BpmFiles> b) {
        return ok(files(b.getDto1() == null ? new BpmFiles() : b.getDto1(), false));
    }

    /** dto1 filter: the files set on the definition's step in the designer (those of no entry). */
    @PostMapping("/getBpmDesignerFiles/v1")
    public ResponseMsg<List<BpmFiles>> getBpmDesignerFiles(@RequestBody Muti1Bean<BpmFiles> b) {
        return ok(files(b.getDto1(), true));
    }

    @PostMapping("/saveBpmFiles/v1")
    public ResponseMsg<Void> saveBpmFiles(@RequestBody Muti1Bean<BpmFiles> b) {
        BpmFiles f = b.getDto1();
        if (f == null) {
            throw new EngineException("no file given");
        }
        if (!empty(f.getProcessEntryid())) {
            instance(f.getProcessEntryid());
        }
        store.saveFile(f);
        return ok(null);
    }

    @PostMapping("/deleteBpmFiles/v1")
    public ResponseMsg<Void> deleteBpmFiles(@RequestBody Muti1Bean<String> b) {
        store.deleteFile(b.getDto1());
        return ok(null);
    }

    @PostMapping("/getBpmFilesById/v1")
    public ResponseMsg<BpmFiles> getBpmFilesById(@RequestBody Muti1Bean<String> b) {
        return ok(store.file(b.getDto1()));
    }

    // ---------------------------------------------------------------- buttons, tabs, rights and security of a step

    /** dto1 instance, dto2 execution, dto3 task, dto4 user: the content of the execution and the user's buttons on the task. */
    @PostMapping("/getOperateRights/v1")
    public ResponseMsg<Muti2Bean<Map<String, Object>, List<ButtonVo>>> getOperateRights(@RequestBody Muti4Bean<String, String, String, String> b) {
        Map<String, String> ask = new HashMap<String, String>();
        ask.put("processInstanceId", b.getDto1());
        ask.put("executionId", firstNonEmpty(b.getDto2(), b.getDto3()));
        ask.put("taskId", b.getDto3());
        ask.put("userId", b.getDto4());
        Map<String, Object> content = display.getBpmContent(ask).getResponseBody();
        content.put("hisTaskId", b.getDto3());
        return ok(new Muti2Bean<Map<String, Object>, List<ButtonVo>>(content, display.getOperateRights(ask).getResponseBody()));
    }

    /** Like getOperateRights; the stand-in keeps no record of a task being opened. */
    @PostMapping("/getOperateRightsNoOpen/v1")
    public ResponseMsg<Muti2Bean<Map<String, Object>, List<ButtonVo>>> getOperateRightsNoOpen(@RequestBody Muti4Bean<String, String, String, String> b) {
        return getOperateRights(b);
    }

    /** The buttons the definitions declare. */
    @PostMapping("/getBpmButtonList/v1")
    public ResponseMsg<List<BpmButtonExt>> getBpmButtonList(@RequestBody Muti2Bean<String, String> b) {
        Map<String, BpmButtonExt> m = new LinkedHashMap<String, BpmButtonExt>();
        for (ProcessDef d : store.defs()) {
            for (Map<String, String> s : d.settings) {
                if ("button".equals(s.get("element")) && !m.containsKey(s.get("id"))) {
                    BpmButtonExt x = new BpmButtonExt();
                    x.setId(s.get("id"));
                    x.setName(s.get("name"));
                    m.put(x.getId(), x);
                }
            }
        }
        return ok(new ArrayList<BpmButtonExt>(m.values()));
    }

    /** dto1 definition: its tabs in order (the order updateBpmTabsExts set, else the definition's). */
    @PostMapping("/getBpmTabs/v1")
    public ResponseMsg<List<BpmTabs>> getBpmTabs(@RequestBody Muti1Bean<String> b) {
        ProcessDef d = def(b.getDto1());
        List<BpmTabs> l = new ArrayList<BpmTabs>();
        for (Map<String, String> s : d.settings) {
            if ("tab".equals(s.get("element"))) {
                Integer order = store.tabOrder(d.id, s.get("name"));
                BpmTabs t = new BpmTabs();
                t.setName(s.get("name"));
                t.setUrl(s.get("url"));
                t.setOrder(order != null ? order : Integer.parseInt(s.get("order")));
                l.add(t);
            }
        }
        l.sort(Comparator.comparingInt(BpmTabs::getOrder));
        return ok(l);
    }

    /** dto1 tab orders, dto2 definition. */
    @PostMapping("/updateBpmTabsExts/v1")
    public ResponseMsg<Void> updateBpmTabsExts(@RequestBody Muti2Bean<List<BpmTabsExt>, String> b) {
        ProcessDef d = def(b.getDto2());
        for (BpmTabsExt x : b.getDto1() == null ? Collections.<BpmTabsExt>emptyList() : b.getDto1()) {
            boolean known = false;
            for (Map<String, String> s : d.settings) {
                known |= "tab".equals(s.get("element")) && s.get("name").equals(x.getName());
            }
            if (!known) {
                throw new EngineException("no tab " + x.getName() + " in " + d.id);
            }
            store.setTabOrder(d.id, x.getName(), x.getOrder());
        }
        return ok(null);
    }

    /** dto1 definition, dto2 step: the rights its fields have (the fields another field controls are left to getFieldRelationAuthList). */
    @PostMapping("/getFormSecuritys/v1")
    public ResponseMsg<List<FormSecurity>> getFormSecuritys(@RequestBody Muti2Bean<String, String> b) {
        List<FormSecurity> l = new ArrayList<FormSecurity>();
        for (Map<String, String> f : step(b.getDto1(), b.getDto2()).fields) {
            if (f.get("when") == null) {
                FormSecurity s = new FormSecurity();
                s.setTag(f.get("tag"));
                s.setRight(f.get("right"));
                l.add(s);
            }
        }
        return ok(l);
    }

    /** dto1 definition, dto2 step (or a controlled field's tag, then over all steps): the fields that a condition on another field controls. */
    @PostMapping("/getFieldRelationAuthList/v1")
    public ResponseMsg<List<FieldAuthGroup>> getFieldRelationAuthList(@RequestBody Muti2Bean<String, String> b) {
        ProcessDef d = def(b.getDto1());
        boolean isStep = d.node(b.getDto2()) != null;
        List<FieldAuthGroup> l = new ArrayList<FieldAuthGroup>();
        for (Node n : isStep ? Collections.singletonList(d.node(b.getDto2())) : d.nodes.values()) {
            for (Map<String, String> f : n.fields) {
                Matcher c = CONDITION.matcher(String.valueOf(f.get("when")));
                if (c.matches() && (isStep || f.get("tag").equals(b.getDto2()))) {
                    FieldRelationAuth when = new FieldRelationAuth();
                    when.setControlTag(c.group(1));
                    when.setOper(c.group(2));
                    when.setCompareValue(c.group(3));
                    FieldRelationAuth then = new FieldRelationAuth();
                    then.setTag(f.get("tag"));
                    then.setAccessibility(f.get("right"));
                    FieldAuthGroup g = new FieldAuthGroup();
                    g.getConditonValues().add(when);
                    g.getBeControledFields().add(then);
                    l.add(g);
                }
            }
        }
        return ok(l);
    }

    /** dto1 definition, dto2 step: what its users may do with attachments. */
    @PostMapping("/getAttachmentAuths/v1")
    public ResponseMsg<List<AttachmentAuth>> getAttachmentAuths(@RequestBody Muti2Bean<String, String> b) {
        List<AttachmentAuth> l = new ArrayList<AttachmentAuth>();
        for (String right : list(step(b.getDto1(), b.getDto2()).attrs.get("attach"))) {
            AttachmentAuth a = new AttachmentAuth();
            a.setRight(right);
            l.add(a);
        }
        return ok(l);
    }

    /** dto1 definition, dto2 step: whether it grants attachment rights at all. */
    @PostMapping("/getAttachMagic/v1")
    public ResponseMsg<Boolean> getAttachMagic(@RequestBody Muti2Bean<String, String> b) {
        return ok(!list(step(b.getDto1(), b.getDto2()).attrs.get("attach")).isEmpty());
    }

    /** dto1 instance, dto2 execution: the document rights of the step the execution is at. */
    @PostMapping("/getDocRightDefinitionByExecutionId/v1")
    public ResponseMsg<Map<String, Object>> getDocRightDefinitionByExecutionId(@RequestBody Muti2Bean<String, String> b) {
        Node n = step(b.getDto1(), firstNonEmpty(b.getDto2(), b.getDto1()));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("activityName", n.name);
        for (String right : list(n.attrs.get("doc"))) {
            m.put(right, true);
        }
        return ok(m);
    }

    /** dto1 user, dto2 extra printers (comma separated), dto3 entry, dto4 execution: whether the user may print at that step. */
    @PostMapping("/isPrintUser/v1")
    public ResponseMsg<Boolean> isPrintUser(@RequestBody Muti4Bean<String, String, String, String> b) {
        Set<String> printers = new LinkedHashSet<String>(list(step(b.getDto3(), firstNonEmpty(b.getDto4(), b.getDto3())).attrs.get("print")));
        printers.addAll(list(b.getDto2()));
        return ok(printers.contains(b.getDto1()));
    }

    /** dto1 definition, dto2 step: the step's remark. */
    @PostMapping("/getTaskRemark/v1")
    public ResponseMsg<String> getTaskRemark(@RequestBody Muti2Bean<String, String> b) {
        Node n = step(b.getDto1(), b.getDto2());
        return ok(firstNonEmpty(n.attrs.get("remark"), n.alias));
    }

    /** dto1 entry, dto2 definition: the icon of the step the entry is at. */
    @PostMapping("/getIconType/v1")
    public ResponseMsg<String> getIconType(@RequestBody Muti2Bean<String, String> b) {
        Node n = step(b.getDto2(), b.getDto1());
        return ok(firstNonEmpty(n.attrs.get("icon"), n.type));
    }

    /** dto1 definition, dto2 step: the actors the definition gives the step. */
    @PostMapping("/getTaskActors/v1")
    public ResponseMsg<List<ActorDefinitionImpl>> getTaskActors(@RequestBody Muti2Bean<String, String> b) {
        List<ActorDefinitionImpl> l = new ArrayList<ActorDefinitionImpl>();
        for (String id : list(step(b.getDto1(), b.getDto2()).assignee)) {
            boolean starter = "${starter}".equals(id);
            ActorDefinitionImpl a = new ActorDefinitionImpl();
            a.setId(id);
            a.setName(starter ? "starter" : store.userName(id));
            a.setType(starter ? "starter" : "user");
            l.add(a);
        }
        return ok(l);
    }

    /** dto1 entry, dto2 step: the users who hold or held the step's tasks, else those the step would get. */
    @PostMapping("/getBpmStepPerson/v1")
    public ResponseMsg<List<UserImpl>> getBpmStepPerson(@RequestBody Muti2Bean<String, String> b) {
        Instance inst = instance(b.getDto1());
        Node n = store.defOf(inst).node(b.getDto2());
        if (n == null) {
            throw new EngineException("no step " + b.getDto2() + " in " + inst.defId);
        }
        Map<String, Actor> users = new LinkedHashMap<String, Actor>();
        for (Task t : store.tasks(inst.id)) {
            if (t.activity.equals(n.name) && Task.KIND_TASK.equals(t.kind) && !Task.CANCELLED.equals(t.state)) {
                users.put(t.assignee, new Actor(t.assignee, t.assigneeName, t.deptId, t.deptName));
            }
        }
        List<UserImpl> l = new ArrayList<UserImpl>();
        for (Actor a : users.isEmpty() ? display.usersOf(inst, n) : users.values()) {
            l.add(user(a));
        }
        return ok(l);
    }

    // ---------------------------------------------------------------- titles and names

    @PostMapping("/changeFlowInstanceNameByEntryId/v1")
    public ResponseMsg<Boolean> changeFlowInstanceNameByEntryId(@RequestBody Muti2Bean<String, String> b) {
        return ok(retitle(Collections.singletonList(instance(b.getDto1())), b.getDto2(), false));
    }

    @PostMapping("/changeFlowInstanceNameByExecutionId/v1")
    public ResponseMsg<Boolean> changeFlowInstanceNameByExecutionId(@RequestBody Muti2Bean<String, String> b) {
        return changeFlowInstanceNameByEntryId(b);
    }

    @PostMapping("/changeFlowInstanceNameByFormId/v1")
    public ResponseMsg<Boolean> changeFlowInstanceNameByFormId(@RequestBody Muti2Bean<String, String> b) {
        return ok(retitle(formInstances(b.getDto1()), b.getDto2(), false));
    }

    /** The title of the instance's open tasks. */
    @PostMapping("/changeTaskTitleByEntryId/v1")
    public ResponseMsg<Boolean> changeTaskTitleByEntryId(@RequestBody Muti2Bean<String, String> b) {
        return ok(retitle(Collections.singletonList(instance(b.getDto1())), b.getDto2(), true));
    }

    @PostMapping("/changeTaskTitleByFormId/v1")
    public ResponseMsg<Boolean> changeTaskTitleByFormId(@RequestBody Muti2Bean<String, String> b) {
        return ok(retitle(formInstances(b.getDto1()), b.getDto2(), true));
    }

    // ---------------------------------------------------------------- readers, press-todo, variables

    /** dto1 instance, dto2 task, dto3 step -> users, dto4 idea, dto5 user, dto6 dept: the users get reader tasks. */
    @PostMapping("/transmit/v1")
    public ResponseMsg<Void> transmit(@RequestBody Muti6Bean<String, String, Map<String, List<MembershipImpl>>, String, String, String> b) {
        List<Actor> to = new ArrayList<Actor>();
        for (List<MembershipImpl> l : b.getDto3() == null ? Collections.<List<MembershipImpl>>emptyList() : b.getDto3().values()) {
            to.addAll(actors(l));
        }
        store.readers(firstNonEmpty(b.getDto2(), b.getDto1()), null, b.getDto5(), to, b.getDto4());
        return ok(null);
    }

    @PostMapping("/taskreader/v1")
    public ResponseMsg<Void> taskreader(@RequestBody Muti6Bean<String, String, Map<String, List<MembershipImpl>>, String, String, String> b) {
        return transmit(b);
    }

    /** dto1 instance, dto2 task, dto3 user, dto4 dept, dto5 idea: the user finishes the task (a reader task just ends). */
    @PostMapping("/dosubmitTransmit/v1")
    public ResponseMsg<Void> dosubmitTransmit(@RequestBody Muti5Bean<String, String, String, String, String> b) {
        Task t = taskIn(instance(b.getDto1()), b.getDto2());
        store.complete(t.id, b.getDto3(), b.getDto4(), null, null, null, b.getDto5());
        return ok(null);
    }

    /** dto1 execution (or task, instance): whether its holders can be pressed, who they are and how often they were. */
    @PostMapping("/beforepresstodo/v1")
    public ResponseMsg<Map<String, String>> beforepresstodo(@RequestBody Muti1Bean<String> b) {
        List<Task> open = holders(b.getDto1());
        List<String> names = new ArrayList<String>();
        int pressed = 0;
        for (Task t : open) {
            names.add(t.assigneeName);
            pressed += store.presses(t.id).size();
        }
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("canPress", String.valueOf(!open.isEmpty() && Instance.ACTIVE.equals(store.resolveInstance(b.getDto1()).state)));
        m.put("assignees", String.join(",", names));
        m.put("pressed", String.valueOf(pressed));
        return ok(m);
    }

    /** dto1 execution (or task, instance), dto2 user: presses the holders of the step. */
    @PostMapping("/dopresstodo/v1")
    public ResponseMsg<Void> dopresstodo(@RequestBody Muti2Bean<String, String> b) {
        List<Task> open = holders(b.getDto1());
        if (open.isEmpty() || empty(b.getDto2())) {
            throw new EngineException(open.isEmpty() ? "nobody has " + b.getDto1() + " to do" : "no user given");
        }
        for (Task t : open) {
            store.press(t, b.getDto2());
        }
        return ok(null);
    }

    /** dto1 instance, dto2 the flow's deal type, kept as the variable flowDealType. */
    @PostMapping("/doSetUflowDealType/v1")
    public ResponseMsg<Void> doSetUflowDealType(@RequestBody Muti2Bean<String, String> b) {
        store.setVariables(instance(b.getDto1()), Collections.<String, Object>singletonMap("flowDealType", b.getDto2()));
        return ok(null);
    }

    /** dto1 execution (or instance), dto2 variables: kept on the instance (decisions read them). */
    @PostMapping("/setVariables/v1")
    public ResponseMsg<Void> setVariables(@RequestBody Muti2Bean<String, Map<String, Object>> b) {
        store.setVariables(store.resolveInstance(b.getDto1()), b.getDto2() == null ? Collections.<String, Object>emptyMap() : b.getDto2());
        return ok(null);
    }

    // ---------------------------------------------------------------- start information

    /** dto1 entry (or definition), dto2 form id (or execution), dto3 user (or entry): where the instance stands and who holds it. */
    @PostMapping("/getStartResultBean/v1")
    public ResponseMsg<StartResultBean> getStartResultBean(@RequestBody Muti3Bean<String, String, String> b) {
        Instance inst = null;
        for (String id : Arrays.asList(b.getDto1(), b.getDto2(), b.getDto3())) {
            if (inst == null && !empty(id) && store.def(id) == null && (store.instance(id) != null || store.execution(id) != null
                    || store.task(id) != null || !store.instancesByFormId(id).isEmpty())) {
                inst = instance(id);
            }
        }
        if (inst == null) {
            throw new EngineException("no process instance for " + b.getDto1() + ", " + b.getDto2() + ", " + b.getDto3());
        }
        Task held = null;
        for (Task t : store.openTasks(inst.id)) {
            if (Task.KIND_TASK.equals(t.kind) && (held == null || t.assignee.equals(b.getDto3()))) {
                held = t;
            }
        }
        StartResultBean r = new StartResultBean();
        r.setProcessInstanceId(inst.id);
        r.setExecutionId(held == null ? inst.executionId : held.executionId);
        r.setActivityName(held == null ? inst.endActivity : held.activity);
        r.setAssignee(held == null ? null : held.assignee);
        return ok(r);
    }

    /** dto1 definition, dto2 user: the step a start leads to and who gets it. */
    @PostMapping("/readStartInfoByDefineId/v1")
    public ResponseMsg<Map<String, String>> readStartInfoByDefineId(@RequestBody Muti2Bean<String, String> b) {
        ProcessDef d = def(b.getDto1());
        Node first = d.firstTask();
        String assignee = "${starter}".equals(first.assignee) ? b.getDto2() : first.assignee;
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("processDefId", d.id);
        m.put("processDefName", d.name);
        m.put("formCode", d.formCode);
        m.put("formUrl", d.formUrl);
        m.put("activityName", first.name);
        m.put("activityAlias", first.alias);
        m.put("assignee", assignee);
        m.put("assigneeName", empty(assignee) ? null : store.userName(assignee));
        return ok(m);
    }

    /** dto1 user, dto2 org identity: the processes (latest versions) the user may start. */
    @PostMapping("/getProcessStartList/v1")
    public ResponseMsg<List<ProcessInfo>> getProcessStartList(@RequestBody Muti2Bean<String, String> b) {
        if (empty(b.getDto1())) {
            throw new EngineException("no userId given");
        }
        List<ProcessInfo> l = new ArrayList<ProcessInfo>();
        for (ProcessDef d : BpmDisplayRestStub.latest(store.defs())) {
            ProcessInfo p = new ProcessInfo();
            p.setProcessDefId(d.id);
            p.setProcessDefName(d.name);
            p.setFormUrl(d.formUrl);
            l.add(p);
        }
        return ok(l);
    }

    /** Body: the definition id as a JSON string. */
    @PostMapping("/getProcessDefInfoByProcDefId/v1")
    public ResponseMsg<ProcessDefInfoVo> getProcessDefInfoByProcDefId(@RequestBody String body) {
        return ok(BpmDisplayRestStub.defInfo(store.requireDef(text(body))));
    }

    // ---------------------------------------------------------------- history lookups

    @PostMapping("/getDefineIdByEntryId/v1")
    public ResponseMsg<String> getDefineIdByEntryId(@RequestBody Muti1Bean<String> b) {
        return ok(instance(b.getDto1()).defId);
    }

    /** dto1 form id: the state (active, suspended, ended) of its latest instance. */
    @PostMapping("/getProcessStateByFormId/v1")
    public ResponseMsg<String> getProcessStateByFormId(@RequestBody Muti1Bean<String> b) {
        formInstances(b.getDto1());
        return ok(instance(b.getDto1()).state);
    }

    /** dto1 form id (or entry), dto2 step: the execution of the step's task finished last. */
    @PostMapping("/getExecutionIdByFormIdAndActName/v1")
    public ResponseMsg<String> getExecutionIdByFormIdAndActName(@RequestBody Muti2Bean<String, String> b) {
        Task last = null;
        for (Task t : store.tasks(instance(b.getDto1()).id)) {
            if (Task.DONE.equals(t.state) && t.activity.equals(b.getDto2()) && (last == null || t.doneOrder > last.doneOrder)) {
                last = t;
            }
        }
        if (last == null) {
            throw new EngineException("no finished task at step " + b.getDto2() + " of " + b.getDto1());
        }
        return ok(last.executionId);
    }

    /** dto1 entry, dto2 how many at most (null: all): the names of those who hold its open tasks. */
    @PostMapping("/getProcessCurrentAssigneeNames/v1")
    public ResponseMsg<String> getProcessCurrentAssigneeNames(@RequestBody Muti2Bean<String, Integer> b) {
        Set<String> names = new LinkedHashSet<String>();
        for (Task t : store.openTasks(instance(b.getDto1()).id)) {
            if (Task.KIND_TASK.equals(t.kind) && (b.getDto2() == null || names.size() < b.getDto2())) {
                names.add(t.assigneeName);
            }
        }
        return ok(String.join(",", names));
    }

    /** dto1 entry, dto2 assignee, dto3 step, dto4 user: the entry's tasks (the user's open ones first), of that assignee and step if given. */
    @PostMapping("/getProcessDetailParameter/v1")
    public ResponseMsg<List<Map<String, Object>>> getProcessDetailParameter(@RequestBody Muti4Bean<String, String, String, String> b) {
        Map<String, String> ask = new HashMap<String, String>();
        ask.put("entryId", instance(b.getDto1()).id);
        ask.put("userId", b.getDto4());
        List<Map<String, Object>> l = display.getProcessDetailParameter(ask).getResponseBody();
        l.removeIf(r -> !empty(b.getDto2()) && !b.getDto2().equals(r.get("assignee"))
                || !empty(b.getDto3()) && !b.getDto3().equals(r.get("activityName")));
        return ok(l);
    }

    /** dto1 entry, dto2 task (else the entry's latest task). */
    @PostMapping("/getHistTask/v1")
    public ResponseMsg<Map<String, Object>> getHistTask(@RequestBody Muti2Bean<String, String> b) {
        Instance inst = instance(b.getDto1());
        Task t = store.task(b.getDto2());
        if (t == null || !t.instanceId.equals(inst.id)) {
            List<Task> all = store.tasks(inst.id);
            t = all.get(all.size() - 1);
        }
        return ok(DisplayRows.taskRow(store, t, null));
    }

    /** dto1 entry: its tasks that were not cancelled, oldest first. */
    @PostMapping("/getHistTaskListByProcInstId/v1")
    public ResponseMsg<List<Map<String, Object>>> getHistTaskListByProcInstId(@RequestBody Muti1Bean<String> b) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Task t : store.tasks(instance(b.getDto1()).id)) {
            if (!Task.CANCELLED.equals(t.state)) {
                l.add(DisplayRows.taskRow(store, t, null));
            }
        }
        return ok(l);
    }

    /** dto1 entry, dto2 task, dto3 task fields to set. */
    @PostMapping("/UpdateHistoryTask/v1")
    public ResponseMsg<Boolean> updateHistoryTask(@RequestBody Muti3Bean<String, String, Map<String, Object>> b) {
        store.updateTask(taskIn(instance(b.getDto1()), b.getDto2()), b.getDto3() == null ? Collections.<String, Object>emptyMap() : b.getDto3());
        return ok(true);
    }

    // ---------------------------------------------------------------- sub processes

    /**
     * dto1 instance, dto2 execution, dto3 sub process definition -> users (each starts one), dto7 form id, dto8 true: each
     * sub instance gets a form id of its own, else dto7 or the parent's; dto9 definition -> variables; answers the new instances.
     */
    @PostMapping("/startsubprocess/v1")
    public ResponseMsg<List<String>> startsubprocess(@RequestBody Muti9Bean<String, String, Map<String, List<MembershipImpl>>, List<WorkHandUsers>,
            String, String, String, Boolean, Map<String, Map<String, Object>>> b) {
        Execution ex = store.resolveExecution(firstNonEmpty(b.getDto2(), b.getDto1()));
        Instance parent = store.requireInstance(ex.instanceId);
        List<String> ids = new ArrayList<String>();
        for (Map.Entry<String, List<MembershipImpl>> e : b.getDto3() == null ? Collections.<Map.Entry<String, List<MembershipImpl>>>emptySet() : b.getDto3().entrySet()) {
            for (Actor a : actors(e.getValue())) {
                Map<String, Object> vars = new HashMap<String, Object>();
                if (b.getDto9() != null && b.getDto9().get(e.getKey()) != null) {
                    vars.putAll(b.getDto9().get(e.getKey()));
                }
                if (!Boolean.TRUE.equals(b.getDto8())) {
                    vars.put("formId", firstNonEmpty(b.getDto7(), parent.formId));
                }
                ids.add(store.startSub(ex, e.getKey(), a, vars).id);
            }
        }
        if (ids.isEmpty()) {
            throw new EngineException("no sub process and user given");
        }
        return ok(ids);
    }

    /** As startsubprocess; dto10 is the starting user's (dto5) idea on the parent instance. */
    @PostMapping("/startsubprocessByMessage/v1")
    public ResponseMsg<List<String>> startsubprocessByMessage(@RequestBody Muti10Bean<String, String, Map<String, List<MembershipImpl>>, List<WorkHandUsers>,
            String, String, String, Boolean, Map<String, Map<String, Object>>, String> b) {
        ResponseMsg<List<String>> started = startsubprocess(b);
        if (!empty(b.getDto10())) {
            store.writeIdea(b.getDto5(), store.resolveInstance(firstNonEmpty(b.getDto2(), b.getDto1())).id, null, b.getDto10());
        }
        return started;
    }

    /** dto1 entry, dto2 sub process definition (id or key; empty: any): the ids of the sub instances it started. */
    @PostMapping("/getSubprocess/v1")
    public ResponseMsg<String> getSubprocess(@RequestBody Muti2Bean<String, String> b) {
        List<String> ids = new ArrayList<String>();
        for (Instance sub : store.subs(instance(b.getDto1()).id, null)) {
            if (empty(b.getDto2()) || b.getDto2().equals(sub.defId) || b.getDto2().equals(sub.key)) {
                ids.add(sub.id);
            }
        }
        return ok(String.join(",", ids));
    }

    /** dto1 entry: the instance that started it as a sub process, or null. */
    @PostMapping("/getParentprocess/v1")
    public ResponseMsg<String> getParentprocess(@RequestBody Muti1Bean<String> b) {
        Execution p = store.parent(instance(b.getDto1()).id);
        return ok(p == null ? null : p.instanceId);
    }

    /** dto1 instance, dto2 execution (empty: any of the instance's): the sub instances started from it, with the step they were started at. */
    @PostMapping("/getSubPdId/v1")
    public ResponseMsg<List<Map<String, String>>> getSubPdId(@RequestBody Muti2Bean<String, String> b) {
        List<Map<String, String>> l = new ArrayList<Map<String, String>>();
        for (Instance sub : store.subs(instance(b.getDto1()).id, b.getDto2())) {
            Map<String, String> m = new LinkedHashMap<String, String>();
            m.put("processInstanceId", sub.id);
            m.put("processDefId", sub.defId);
            m.put("processDefName", store.defOf(sub).name);
            m.put("executionId", store.parent(sub.id).id);
            m.put("activityName", store.parentStep(sub.id));
            l.add(m);
        }
        return ok(l);
    }

    /** dto1 entry: whether it is a sub process or started one. */
    @PostMapping("/isrelationprocess/v1")
    public ResponseMsg<Boolean> isrelationprocess(@RequestBody Muti2Bean<String, String> b) {
        Instance inst = instance(b.getDto1());
        return ok(store.parent(inst.id) != null || !store.subs(inst.id, null).isEmpty());
    }

    // ---------------------------------------------------------------- helpers

    /** An instance by its own, an execution's or a task's id, or by a form id (the form's latest instance, a main one before a sub process). */
    private Instance instance(String id) {
        Instance found = null;
        for (Instance i : empty(id) ? Collections.<Instance>emptyList() : store.instancesByFormId(id)) {
            found = found == null || store.parent(found.id) != null || store.parent(i.id) == null ? i : found;
        }
        return found != null ? found : store.resolveInstance(id);
    }

    private List<Instance> formInstances(String formId) {
        List<Instance> l = store.instancesByFormId(formId);
        if (l.isEmpty()) {
            throw new EngineException("no process instance for form " + formId);
        }
        return l;
    }

    /** A definition by id or key, else the definition of the instance so named. */
    private ProcessDef def(String id) {
        ProcessDef d = empty(id) ? null : store.def(id);
        return d != null ? d : store.defOf(instance(id));
    }

    /**
     * A step: the one of the task named by stepOrId, else the step so named in the definition (or the instance's
     * definition), else the step where the instance (or execution) named by stepOrId stands.
     */
    private Node step(String defOrInstance, String stepOrId) {
        Task t = store.task(stepOrId);
        if (t != null) {
            return store.defOf(store.requireInstance(t.instanceId)).node(t.activity);
        }
        ProcessDef d = empty(defOrInstance) ? null : def(defOrInstance);
        if (d != null && d.node(stepOrId) != null) {
            return d.node(stepOrId);
        }
        Instance inst = instance(stepOrId);
        Execution ex = store.execution(stepOrId) != null ? store.execution(stepOrId) : store.resolveExecution(inst.id);
        Node n = store.defOf(inst).node(ex.activity);
        if (n == null || (d != null && d != store.defOf(inst))) {
            throw new EngineException("no step " + stepOrId + (d == null ? "" : " in " + d.id));
        }
        return n;
    }

    private static String ideaStyle(Node n) {
        return firstNonEmpty(n.attrs.get("ideaStyle"), BpmIdeaRestStub.DEFAULT_STYLE);
    }

    /** The tracks of an instance: its tasks (as the character track shows them), then the ones added. */
    private List<Map<String, Object>> tracks(Instance inst) {
        List<Map<String, Object>> rows = display.getCharacterTracks(inst.id).getResponseBody();
        rows.addAll(store.addedTracks(inst.id));
        return rows;
    }

    /** Adds a track to the instance: at its current step unless the track names one, for the track's user or else userId. */
    private Map<String, Object> add(Instance inst, TrackVo vo, String userId) {
        @SuppressWarnings("unchecked")
        Map<String, Object> row = vo == null ? new LinkedHashMap<String, Object>() : MAPPER.convertValue(vo, LinkedHashMap.class);
        String activity = firstNonEmpty(str(row.get("currentActiveName")), store.resolveExecution(inst.id).activity);
        Node n = store.defOf(inst).node(activity);
        String who = firstNonEmpty(str(row.get("assignee")), userId);
        if (empty(who) && empty(str(row.get("message")))) {
            throw new EngineException("a track needs a user or a message");
        }
        row.put("processInstanceId", inst.id);
        row.put("currentActiveName", activity);
        row.put("currentActiveAlias", firstNonEmpty(str(row.get("currentActiveAlias")), n == null ? activity : n.alias));
        row.put("assignee", who);
        if (!empty(who)) {
            Actor a = store.actor(who, null);
            row.put("assigneeName", firstNonEmpty(str(row.get("assigneeName")), a.userName));
            row.put("deptName", firstNonEmpty(str(row.get("deptName")), a.deptName));
        }
        row.put("createTime", firstNonEmpty(str(row.get("createTime")), DisplayRows.time(new java.util.Date())));
        return store.addTrack(row);
    }

    private void save(List<TrackVo> tracks, Instance inst, String userId) {
        for (TrackVo vo : tracks == null ? Collections.<TrackVo>emptyList() : tracks) {
            Task t = store.task(vo.getDbid());
            Map<String, Object> added = null;
            for (Map<String, Object> r : store.addedTracks(inst.id)) {
                added = r.get("dbid").equals(vo.getDbid()) ? r : added;
            }
            if (t != null && t.instanceId.equals(inst.id)) {
                store.writeIdea(t.assignee, inst.id, t.id, vo.getMessage());
            } else if (added != null) {
                added.put("message", vo.getMessage());
            } else {
                add(inst, vo, userId);
            }
        }
    }

    private List<BpmFiles> files(BpmFiles want, boolean designer) {
        if (designer && (want == null || empty(want.getProcessDefineid()) || empty(want.getProcessActivityname()))) {
            throw new EngineException("a designer file is named by processDefineid and processActivityname");
        }
        List<BpmFiles> l = new ArrayList<BpmFiles>();
        for (BpmFiles f : store.files()) {
            if (same(want.getProcessEntryid(), f.getProcessEntryid()) && same(want.getProcessDefineid(), f.getProcessDefineid())
                    && same(want.getProcessActivityname(), f.getProcessActivityname()) && (!designer || empty(f.getProcessEntryid()))) {
                l.add(f);
            }
        }
        return l;
    }

    private static boolean same(String want, String have) {
        return empty(want) || want.equals(have);
    }

    /** The open tasks of the step the execution (or task, instance) is at. */
    private List<Task> holders(String id) {
        Execution ex = store.resolveExecution(id);
        List<Task> l = new ArrayList<Task>();
        for (Task t : store.openTasks(ex.instanceId)) {
            if (Task.KIND_TASK.equals(t.kind) && t.executionId.equals(ex.id)) {
                l.add(t);
            }
        }
        return l;
    }

    private Task taskIn(Instance inst, String taskId) {
        Task t = store.requireTask(taskId);
        if (!t.instanceId.equals(inst.id)) {
            throw new EngineException("task " + t.id + " is not in process instance " + inst.id);
        }
        return t;
    }

    private List<Actor> actors(List<MembershipImpl> memberships) {
        List<Actor> l = new ArrayList<Actor>();
        for (MembershipImpl m : memberships == null ? Collections.<MembershipImpl>emptyList() : memberships) {
            if (m.getUser() != null && !empty(m.getUser().getId())) {
                l.add(store.actor(m.getUser().getId(), m.getDept() != null ? m.getDept().getId() : m.getUser().getDeptId()));
            }
        }
        return l;
    }

    /** Gives the instances (or their open tasks) the title. */
    private boolean retitle(List<Instance> instances, String title, boolean tasks) {
        if (empty(title)) {
            throw new EngineException("no title given");
        }
        for (Instance inst : instances) {
            if (tasks) {
                store.retitleTasks(inst, title);
            } else {
                store.retitle(inst, title);
            }
        }
        return true;
    }

    private static List<String> list(String commaSeparated) {
        List<String> l = new ArrayList<String>();
        for (String s : String.valueOf(commaSeparated).split(",")) {
            if (!empty(s)) {
                l.add(s.trim());
            }
        }
        return l;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> asList(Object o) {
        return o instanceof List ? (List<Object>) o : Collections.emptyList();
    }
}
